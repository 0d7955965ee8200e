/*
 * Lists logs with their likelihood percentages, highest first. Each row shows the name, a
 * percentage badge tinted by rating, a colour with a background image, and an icon. setData
 * replaces the whole map, and positions are resolved by re-sorting the keys on every bind.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.symptom

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.background
import com.brarora.androidapp.fooddiary.domain.model.colorRes
import com.brarora.androidapp.fooddiary.domain.model.icon
import com.brarora.androidapp.fooddiary.util.remap
import com.brarora.mvpkit.core.domain.model.NamedLog

import me.grantland.widget.AutofitTextView

class SymptomTrendsLogAdapter :
    RecyclerView.Adapter<SymptomTrendsLogAdapter.ViewHolder>() {

    /**
     * Keyed by log, so each log appears at most once. Values are the percentages shown in the
     * badge.
     */
    private val data = HashMap<NamedLog, Int>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_trends_log_chance,
                    parent,
                    false
                )
        )

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // The key is taken from data itself, so the lookup cannot be null. The keys are sorted
        // twice for each bind.
        holder.bind(
            getKeys()[position],
            data[getKeys()[position]]!!
        )
    }

    override fun getItemCount(): Int = data.size


    fun setData(logsByLikelihoods: Map<NamedLog, Int>) {
        val size = data.size

        data.clear()
        data.putAll(logsByLikelihoods)

        // Reports every old row removed and every new row inserted, which redraws the whole list
        // even when entries are unchanged.
        notifyItemRangeRemoved(0, size)
        notifyItemRangeInserted(0, data.size)
    }

    private fun getKeys(): List<NamedLog> {
        // sortedByDescending is stable, so logs with equal percentages keep the HashMap's
        // iteration order, which does not follow insertion.
        return data.keys.sortedByDescending {
            data[it]
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val background = itemView.findViewById<ImageView>(R.id.ivBackground)
        private val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
        private val name = itemView.findViewById<AutofitTextView>(R.id.tvName)
        private val likelihoodBadge = itemView.findViewById<AutofitTextView>(R.id.tvRating)

        fun bind(
            log: NamedLog,
            likelihood: Int
        ) {
            name.text = log.capitalizedName()

            // Maps a 0-100 likelihood onto the 5-1 rating scale
            likelihoodBadge.backgroundTintList =
                ColorStateList.valueOf(
                    itemView.context.getColor(
                        LogRating.from(likelihood.remap(0f, 100f, 5f, 1f)).colorRes
                    )
                )

            // The badge shows the raw percentage, so 46 is displayed as 46%.
            likelihoodBadge.text = "$likelihood%"

            // The colour is set as the view's background, so it appears behind whatever image
            // Glide later draws into the same ImageView.
            background.setBackgroundColor(itemView.context.getColor(log.colorRes))

            // Both loads are tied to the item view's lifecycle. A missing background or icon
            // passes a null model to Glide.
            Glide
                .with(itemView)
                .load(log.background?.get())
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(background)

            Glide
                .with(itemView)
                .load(log.icon?.get())
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(icon)
        }
    }
}
