/*
 * Binds a fixed list of testimonials to a RecyclerView, using one item layout for every row.
 * onCreateViewHolder inflates the row and the ViewHolder finds its four child views once.
 * onBindViewHolder then looks up the testimonial by position and lets bind turn resource ids into
 * text, a rating and an image. An empty list shows no rows.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.socialproof

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.common.RatingView

class TestimonialsAdapter(private val data: List<Testimonial>) :
    RecyclerView.Adapter<TestimonialsAdapter.ViewHolder>() {

    /**
     * Child views are found once per holder, not on every bind, which matters because recycled
     * holders are bound many times.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val name: TextView = itemView.findViewById(R.id.name)
        private val content: TextView = itemView.findViewById(R.id.content)
        private val rating: RatingView = itemView.findViewById(R.id.ratingView)
        private val icon: ImageView = itemView.findViewById(R.id.flag)

        /**
         * Every field is set on each call, so a recycled row never keeps text or an icon from its
         * earlier testimonial.
         */
        fun bind(testimonial: Testimonial) {
            itemView.apply {
                // Strings are resolved through the row's context, so they follow the current
                // locale and configuration.
                name.text = context.getString(testimonial.nameRes)
                content.text = context.getString(testimonial.contentRes)
                rating.rating = testimonial.rating
                icon.setImageResource(testimonial.iconRes)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_user_testimonial, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position always runs from 0 to getItemCount() minus 1, so the index stays inside the
        // list.
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
