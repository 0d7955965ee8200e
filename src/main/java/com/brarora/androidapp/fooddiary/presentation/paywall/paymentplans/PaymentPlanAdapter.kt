/*
 * Shows paywall plans as selectable cards and tracks which one is selected. setData replaces the
 * list and picks the starting selection, and each ViewHolder draws one plan and sends clicks back
 * to onPlanSelected. That method tells the listener, stores the new selection and rebinds every
 * row, so only the matching card gets the border.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.paymentplans

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.capitalizeWords
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.util.tools.debounce
import me.grantland.widget.AutofitTextView

class PaymentPlanAdapter(
    private val onPlanSelectionChanged: (PaymentPlan) -> Unit = {}
) : RecyclerView.Adapter<PaymentPlanAdapter.ViewHolder>() {
    private val data: ArrayList<PaymentPlan> = ArrayList()
    // Only setData with a non-empty list or a click assigns this. Reading it earlier throws, but
    // rows are bound only when data is non-empty, so binding never sees it unset.
    lateinit var selectedPlan: PaymentPlan
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_paywall_plan, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Data class equality compares every field, so a row counts as selected when all its
        // values match selectedPlan.
        holder.bind(data[position], data[position] == selectedPlan, ::onPlanSelected)
    }

    override fun getItemCount(): Int = data.size

    fun setData(newData: List<PaymentPlan>) {
        // An empty newData leaves selectedPlan unchanged, because both lookups below yield null.
        val size = data.size
        data.clear()
        data.addAll(newData)

        // Prefer the plan marked as default, otherwise fall back to the first one
        (data.firstOrNull { it.isSelectedByDefault } ?: data.firstOrNull())?.let { selectedPlan = it }

        // The old count covers the previous rows. For example, 3 old and 2 new plans report
        // removal of positions 0..2, then insertion of 0..1.
        notifyItemRangeRemoved(0, size)
        notifyItemRangeInserted(0, data.size)
    }

    fun onPlanSelected(paymentPlan: PaymentPlan) {
        // The listener runs before selectedPlan changes, so reading selectedPlan inside it still
        // gives the previous plan. Then the whole range is rebound to move the border.
        debounce(delay = 200) {
            onPlanSelectionChanged(paymentPlan)
            selectedPlan = paymentPlan
            notifyItemRangeChanged(0, data.size)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val savings = itemView.findViewById<TextView>(R.id.discount)
        private val infinityIcon = itemView.findViewById<ImageView>(R.id.infinityIcon)
        private val durationHeader = itemView.findViewById<TextView>(R.id.durationTitle)
        private val durationSubTitle = itemView.findViewById<TextView>(R.id.durationSubtitle)
        private val price = itemView.findViewById<AutofitTextView>(R.id.price)
        private val sellingPoint = itemView.findViewById<AutofitTextView>(R.id.sellingPoint)
        private val root = itemView.findViewById<LinearLayout>(R.id.root)

        fun bind(paymentPlan: PaymentPlan, isSelected: Boolean, selectPlan: (PaymentPlan) -> Unit) {
            savings.setVisibleIf(paymentPlan.savingsText != null)
            // Every field is reset on each bind, down to "" here and a null background below,
            // because recycled holders keep what an earlier plan set.
            savings.text = paymentPlan.savingsText ?: ""

            infinityIcon.setVisibleIf(paymentPlan.isLifeTime)

            durationHeader.setVisibleIf(!paymentPlan.isLifeTime)
            durationHeader.text = paymentPlan.durationHeader ?: ""

            durationSubTitle.text = itemView.context.getString(paymentPlan.durationSubTitle).capitalizeWords()

            price.text = paymentPlan.priceText

            sellingPoint.text = itemView.context.getString(paymentPlan.sellingPoint)

            root.background = if (isSelected) {
                AppCompatResources.getDrawable(itemView.context, R.drawable.paywall_selected_plan_border)
            } else {
                null
            }

            itemView.setOnClickListener { selectPlan(paymentPlan) }

            addBounce(itemView)
        }
    }
}
