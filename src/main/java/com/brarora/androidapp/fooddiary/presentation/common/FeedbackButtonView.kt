/*
 * A header button with a bouncing icon that, on a debounced tap, opens the Crisp chat screen
 * through BaseApplication.startActivity.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce

import im.crisp.client.ChatActivity

class FeedbackButtonView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * This init block must stay above premium: Kotlin runs initializers in declaration order, and
     * findViewById needs the inflated layout.
     */
    init {
        inflate(context, R.layout.view_feedback_button, this)
    }

    private val premium = findViewById<ImageView>(R.id.premium)

    init {
        // bounces
        addBounce(premium)

        premium.setOnClickListener {
            debounce {
                showFeedback()
            }
        }
    }

    private fun showFeedback() {
        BaseApplication.startActivity(Intent(context, ChatActivity::class.java))
    }
}
