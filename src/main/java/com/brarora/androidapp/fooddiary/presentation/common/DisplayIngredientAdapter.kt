/*
 * Shows ingredient templates in a RecyclerView, each row with the ingredient's normalised name and
 * an image loaded by Glide from its URL. The adapter owns its own list. Callers replace that list
 * through setIngredients, which diffs the previous contents against the new ones with DiffUtil.
 * Only the changed rows are then inserted, removed, moved or rebound, instead of the whole list.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate

class DisplayIngredientAdapter : RecyclerView.Adapter<DisplayIngredientAdapter.ViewHolder>() {

    /**
     * Backing list for onBindViewHolder and getItemCount; only setIngredients changes it.
     */
    private val data = mutableListOf<IngredientTemplate>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ingredient_display, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(data[position])

    override fun getItemCount() = data.size

    fun setIngredients(newData: List<IngredientTemplate>) {
        // The copy is needed because data is cleared and refilled in place: without it the diff
        // would compare the new list with itself and report no changes.
        val oldData = ArrayList(data)

        data.clear()
        data.addAll(newData)

        val diffCallback = getDiffCallback(oldData, data)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)
    }

    private fun getDiffCallback(oldData: List<IngredientTemplate>, newData: List<IngredientTemplate>): DiffUtil.Callback {
        return object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldData.size
            }

            override fun getNewListSize(): Int {
                return newData.size
            }

            /**
             * Identity is the normalised name, so templates whose names normalise equally count as
             * the same row; e.g. old [A, B] and new [B, C] gives a removal of A, an insert of C,
             * and B kept.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldData[oldItemPosition].normalisedName() == newData[newItemPosition].normalisedName()
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = oldData[oldItemPosition]
                val new = newData[newItemPosition]

                // A kept row is rebound only when its image URL changed, since the name already
                // matched in areItemsTheSame.
                return old.normalisedName() == new.normalisedName() &&
                        old.imageUrl == new.imageUrl
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(ingredient: IngredientTemplate) {
            name.text = ingredient.normalisedName()
            Glide.with(itemView)
                    .load(ingredient.imageUrl)
                    .centerCrop()
                    .apply(RequestOptions().centerCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(icon)
        }

        /**
         * Looked up once when the holder is constructed, before bind can be called, so bind never
         * repeats findViewById.
         */
        private val name = itemView.findViewById<TextView>(R.id.tvName)
        private val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
    }
}
