/*
 * Shows wellbeing metric types as tappable rows, and a tap on a row hands that row's type to the
 * callback given at construction. Each row shows the type's icon with its background tinted in the
 * type's color, and the type's name drawn in that same color. setData swaps in a whole new list in
 * one step: it reports every old row as removed and then every new row as inserted.
 */
package com.brarora.androidapp.fooddiary.presentation.common.healthchart

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.lb.auto_fit_textview.AutoResizeTextView

class CustomMetricSelectionAdapter(
    private val onMetricSelected: (WellbeingMetricType) -> Unit
) : RecyclerView.Adapter<CustomMetricSelectionAdapter.ViewHolder>() {

    /**
     * This is the only source for getItemCount and onBindViewHolder, so change it only through
     * setData, which sends the matching notifications.
     */
    private val data = ArrayList<WellbeingMetricType>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val name: AutoResizeTextView = itemView.findViewById(R.id.name)

        fun bind(
            metricType: WellbeingMetricType,
            onMetricSelected: (WellbeingMetricType) -> Unit
        ) {
            icon.setImageResource(metricType.iconRes)
            icon.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(metricType.colorRes))
            name.setText(metricType.nameRes)
            name.setTextColor(BaseApplication.getColor(metricType.colorRes))

            addSmallBounce(itemView)

            // The listener is set again on every bind, so a recycled row always reports the type
            // it shows now, not the one it showed before.
            itemView.setOnClickListener {
                onMetricSelected.invoke(metricType)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_custom_metric_item, parent, false)
        return ViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], onMetricSelected)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(metricTypes: List<WellbeingMetricType>) {
        // Read the old count before clear(), because itemCount reads data.size. For example, going
        // from 3 types to 5 sends remove(0, 3) and then insert(0, 5); read it after clear() and
        // the remove would cover 0 rows.
        val lastSize = itemCount
        data.clear()
        data.addAll(metricTypes)
        notifyItemRangeRemoved(0, lastSize)
        notifyItemRangeInserted(0, itemCount)
    }

}
