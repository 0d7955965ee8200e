/*
 * Shows the paywall's user testimonials as a horizontally scrolling list. The adapter is built
 * from a fixed list of seven testimonials, each pairing a flag drawable with name and content
 * string resources and a star rating. Because property initializers run in declaration order
 * before the init block, the adapter already exists when init inflates the layout and attaches it
 * to the RecyclerView.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.socialproof

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R

class SocialProofView(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Runs before init, so getTestimonials must not touch any views.
     */
    private val testimonialAdapter = TestimonialsAdapter(getTestimonials())

    init {
        inflate(context, R.layout.view_paywall_social_proof, this)
        findViewById<RecyclerView>(R.id.rvTestimonials).apply {
            // The final false keeps the usual start-to-end order, so the first testimonial in the
            // list sits at the leading edge.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = testimonialAdapter
        }
    }

    /**
     * The list order is the display order, and it does not follow the resource numbers: 1, 6, 7,
     * 2, 3, 4, 5. Six entries have a rating of 5 and the Spain entry has 4.
     */
    private fun getTestimonials() = listOf<Testimonial>(
        Testimonial(
            R.drawable.ic_united_states,
            R.string.paywall_testimonial_name_1,
            R.string.paywall_testimonial_content_1,
            5
        ),
        Testimonial(
            R.drawable.ic_united_states,
            R.string.paywall_testimonial_name_6,
            R.string.paywall_testimonial_content_6,
            5
        ),
        Testimonial(
            R.drawable.ic_netherlands,
            R.string.paywall_testimonial_name_7,
            R.string.paywall_testimonial_content_7,
            5
        ),
        Testimonial(
            R.drawable.ic_united_kingdom,
            R.string.paywall_testimonial_name_2,
            R.string.paywall_testimonial_content_2,
            5
        ),
        Testimonial(
            R.drawable.ic_germany,
            R.string.paywall_testimonial_name_3,
            R.string.paywall_testimonial_content_3,
            5
        ),
        Testimonial(
            R.drawable.ic_spain,
            R.string.paywall_testimonial_name_4,
            R.string.paywall_testimonial_content_4,
            4
        ),
        Testimonial(
            R.drawable.ic_japan,
            R.string.paywall_testimonial_name_5,
            R.string.paywall_testimonial_content_5,
            5
        )
    )
}
