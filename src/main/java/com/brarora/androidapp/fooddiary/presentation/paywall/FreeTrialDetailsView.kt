/*
 * Fills a paywall panel that explains a free trial and its yearly price. The panel shows a loading
 * spinner until setup is called with price data. Setup then swaps the spinner for the details and
 * writes every text, deriving a day count from the ISO-8601 trial period and a per-month price
 * from the yearly price.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import org.threeten.bp.Period
import java.math.BigDecimal
import java.math.RoundingMode

class FreeTrialDetailsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_paywall_trial_details, this)
    }

    fun setup(trialPeriod: String, yearPriceString: String, price: BigDecimal, currency: String) {
        findViewById<LinearLayout>(R.id.llDetails).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
        // Only the days field is read, so "P7D" or "P1W" gives 7, but "P1M" gives 0 because months
        // are kept apart.
        val freeTrialDays = Period.parse(trialPeriod).days
        // For a 7-day trial, title 2 shows day 5.
        val daysAfterTrial = freeTrialDays - 2
        val days = "$freeTrialDays " + BaseApplication.getString(R.string.days)
        // divide keeps the price's scale, so for 59.99 the result is 59.99 / 12 = 4.999…, rounded
        // to 5.00. setScale then forces two decimals, and take(5) keeps at most five characters,
        // giving "5.00".
        val monthlyPrice = price
            .divide(BigDecimal(12), RoundingMode.HALF_UP)
            .setScale(2, RoundingMode.HALF_EVEN)
            .toString()
            .take(5)
        val monthlyPriceString = "$currency $monthlyPrice"
        val tvPriceDescription = findViewById<TextView>(R.id.tvPriceDescription)
        // Html.fromHtml parses markup placed in the formatted string resource.
        tvPriceDescription.text =
            Html.fromHtml(tvPriceDescription.context.getString(R.string.paywall_trial_explanation_price, days, yearPriceString, monthlyPriceString))
        tvPriceDescription.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle2).text = context.getString(R.string.paywall_trial_details_title_2, daysAfterTrial)
        findViewById<TextView>(R.id.tvTitle3).text = context.getString(R.string.paywall_trial_details_title_3, freeTrialDays)
        findViewById<TextView>(R.id.tvSubtitle3).text = context.getString(R.string.paywall_trial_details_subtitle_3, days)
    }
}
