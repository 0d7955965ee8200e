/*
 * Empty-state view with an icon, a title, a subtitle and two action buttons, whose visibility,
 * texts and icon come from XML attributes. Button clicks go through two replaceable lambdas. By
 * default the food button calls addFoodUseCase.newInstance() and the mood button starts
 * AddHealthActivity inside debounce.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.usecase.food.AddFoodUseCase
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.view_no_data.view.*

class NoDataView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private val addFoodUseCase = AddFoodUseCase()
    // Replaced by setOnAddFoodClick; the field is read at click time, so a listener set after init
    // still takes effect.
    private var onAddFoodClick: () -> Unit = { addFoodUseCase.newInstance() }
    private var onAddMoodClick: () -> Unit = { debounce { context.startActivity(AddHealthActivity.newInstance()) } }
    fun setOnAddFoodClick(listener: () -> Unit) { onAddFoodClick = listener }
    fun setOnAddMoodClick(listener: () -> Unit) { onAddMoodClick = listener }

    init {
        inflate(context, R.layout.view_no_data, this)
        addBounce(btAddFood, btAddMood)

        context.obtainStyledAttributes(attrs, R.styleable.NoDataView).apply {
            // Each button is shown unless its attribute is set to false.
            btAddFood.setVisibleIf(getBoolean(R.styleable.NoDataView_showAddFood, true))
            btAddMood.setVisibleIf(getBoolean(R.styleable.NoDataView_showAddMood, true))

            // Title and subtitle keep the layout's own text when their attribute is absent; the
            // icon falls back to ic_diet.
            getString(R.styleable.NoDataView_title)?.let { title.text = it }
            getString(R.styleable.NoDataView_subtitle)?.let { subtitle.text = it }
            icon.setImageResource(getResourceId(R.styleable.NoDataView_noDataIcon, R.drawable.ic_diet))

            recycle()
        }

        attachListeners()
    }

    // The handlers call through addFood and addMood instead of capturing the lambdas, so later
    // setter calls are honoured.
    private fun attachListeners() {
        btAddFood.setOnClickListener { addFood() }
        btAddMood.setOnClickListener { addMood() }
    }

    private fun addFood() {
        onAddFoodClick()
    }

    private fun addMood() {
        onAddMoodClick()
    }

}
