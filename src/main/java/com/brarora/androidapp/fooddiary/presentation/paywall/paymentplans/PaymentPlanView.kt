/*
 * Hosts the plan list in a single centred row and passes the adapter's selection to its owner.
 * setPlans feeds the adapter and toggles the spinner, while clicks flow through the adapter to
 * onPlanSelected.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.paymentplans

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class PaymentPlanView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * The lambda reads onPlanSelected when it is called, so a handler assigned after construction
     * still gets clicks.
     */
    private val paymentPlanAdapter: PaymentPlanAdapter =
        PaymentPlanAdapter { paymentPlan ->
            onPlanSelected(paymentPlan)
        }

    var onPlanSelected: (PaymentPlan) -> Unit = {}


    init {
        inflate(context, R.layout.view_payment_plan, this)
        val recyclerView = findViewById<RecyclerView>(R.id.rvPlans)
        val flexboxLayoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.CENTER
            flexWrap = FlexWrap.NOWRAP
        }
        recyclerView.layoutManager = flexboxLayoutManager
        recyclerView.adapter = paymentPlanAdapter
        // With no item animator, rebinding every row on each selection redraws the border with no
        // change animation.
        recyclerView.itemAnimator = null
    }

    /**
     * Throws if no non-empty plan list has been set yet.
     */
    fun getSelectedPlan(): PaymentPlan = paymentPlanAdapter.selectedPlan

    fun setPlans(plans: List<PaymentPlan>) {
        paymentPlanAdapter.setData(plans)
        // The spinner stays visible while the list is empty.
        findViewById<ProgressBar>(R.id.loading).setVisibleIf(plans.isEmpty())
    }

}
