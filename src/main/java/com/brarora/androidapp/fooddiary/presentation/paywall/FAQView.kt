/*
 * Builds a paywall FAQ block of four question headers, each of which shows or hides its own answer
 * when tapped. The constructor inflates the layout into this LinearLayout, gives the headers a
 * bounce effect, then pairs each header with its answer view. No state is kept in fields, so each
 * tap reads the answer's current visibility to decide what to show next.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.debounce

class FAQView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_paywall_faq, this)

        val faq1 = findViewById<TextView>(R.id.faq1)
        val faq2 = findViewById<TextView>(R.id.faq2)
        val faq3 = findViewById<TextView>(R.id.faq3)
        val faq4 = findViewById<TextView>(R.id.faq4)
        addSmallBounce(faq1, faq2, faq3, faq4)

        attachListener(findViewById(R.id.faq1), findViewById(R.id.faqContent1))
        attachListener(findViewById(R.id.faq2), findViewById(R.id.faqContent2))
        attachListener(findViewById(R.id.faq3), findViewById(R.id.faqContent3))
        attachListener(findViewById(R.id.faq4), findViewById(R.id.faqContent4))

    }

    // Toggles the answer below a question and swaps the plus/minus icon
    private fun attachListener(header: TextView, content: TextView) {
        header.setOnClickListener {
            debounce(delay = 200) {
                // The answer's own visibility is the only toggle state, so an answer that starts
                // in any state other than VISIBLE opens on the first tap.
                val wasVisible = content.visibility == View.VISIBLE
                content.setVisibleIf(!wasVisible)
                // The icon follows the new state: a hidden answer gets the add icon, and a shown
                // answer gets the minus icon.
                val dr = if (wasVisible) R.drawable.ic_add_circle else R.drawable.ic_minus_circle
                header.setCompoundDrawablesWithIntrinsicBounds(dr, 0, 0, 0)
            }
        }
    }

}
