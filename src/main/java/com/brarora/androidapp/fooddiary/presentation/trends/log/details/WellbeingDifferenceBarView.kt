/*
 * A card that shows one wellbeing metric's icon, colour and difference bar. Tapping it shows a
 * toast with the metric's name in the same icon and colour. The layout is inflated into the view
 * itself, so the card shows no metric data until setup runs.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.details

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.presentation.common.bar.DifferenceBarView
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.debounce

import es.dmoral.toasty.Toasty

class WellbeingDifferenceBarView(context: Context) :
    LinearLayout(context)
{
    init {
        inflate(context, R.layout.view_mood_difference_bar, this)

        addSmallBounce(findViewById<CardView>(R.id.card))
    }

    fun setup(type: WellbeingMetricType, value: Float) {
        findViewById<ImageView>(R.id.icon).setImageResource(type.iconRes)
        findViewById<CardView>(R.id.card).setCardBackgroundColor(BaseApplication.getColor(type.colorRes))
        findViewById<DifferenceBarView>(R.id.difference).setValue(value)

        // Each setup call replaces this click listener, so the toast uses the latest type. The
        // toast call is wrapped in debounce.
        findViewById<CardView>(R.id.card).setOnClickListener {
            debounce {
                Toasty.custom(context, BaseApplication.getString(type.nameRes), type.iconRes,
                    type.colorRes, Toasty.LENGTH_SHORT, true, true).show()
            }
        }
    }
}
