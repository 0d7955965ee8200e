/*
 * Five-star rating widget: assigning rating clamps the value and animates each star's color filter
 * between yellow and gray. When the changeable attribute is true, tapping a star sets the rating
 * and notifies ratingSelectedListener. The star list is built inside the rating setter, so the
 * first rating assignment in init must run before anything else reads fields.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.brarora.androidapp.fooddiary.R
import hari.bounceview.BounceView
import kotlinx.android.synthetic.main.widget_rating_bar.view.*

class RatingView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var changeable = false
    // Filled on every rating assignment; until the first one it is uninitialized and reading it
    // throws.
    private lateinit var fields: ArrayList<ImageView>

    var rating: Int = 0
        set(value) {
            // Captured before clamping so each star animates from its previous color; on the first
            // assignment this is 0, so all stars start gray.
            val oldRating = field

            fields = arrayListOf(
                (this@RatingView.star_1),
                (this@RatingView.star_2),
                (this@RatingView.star_3),
                (this@RatingView.star_4),
                (this@RatingView.star_5)
            )

            // Clamped to 0..5, so 7 becomes 5 and -2 becomes 0; star i (1-based) ends yellow when
            // i <= rating.
            field = value.coerceIn(0, 5)
            // Going from 2 to 4, stars 3 and 4 fade from gray to yellow, stars 1 and 2 stay yellow
            // and star 5 stays gray.
            fields.forEachIndexed { index, view ->
                val anim = ObjectAnimator.ofObject(
                    view,
                    "colorFilter",
                    ArgbEvaluator(),
                    if (index + 1 <= oldRating)
                        ContextCompat.getColor(context, R.color.header_yellow)
                    else
                        ContextCompat.getColor(context, R.color.light_gray),
                    if (index + 1 <= field)
                        ContextCompat.getColor(context, R.color.header_yellow)
                    else
                        ContextCompat.getColor(context, R.color.light_gray)
                )
                // Each later star runs 10 ms longer, from 200 ms for the first to 240 ms for the
                // fifth, so the change finishes in a slight stagger.
                anim.duration = 200 + index * 10L
                anim.start()
            }
        }
    var ratingSelectedListener: RatingSelectedListener? = null

    init {
        ConstraintLayout.inflate(context, R.layout.widget_rating_bar, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingView)
        // Defaults to 3 stars when the attribute is absent; this assignment also builds fields,
        // which the click setup below depends on.
        rating = typedArray.getInt(R.styleable.RatingView_rating, 3)
        changeable = typedArray.getBoolean(R.styleable.RatingView_changeable, false)
        typedArray.recycle()

        if (changeable) {
            fields.forEachIndexed { index, view ->
                BounceView.addAnimTo(view)
                view.setOnClickListener { onItemClicked(index + 1) }
            }
        }
    }

    private fun onItemClicked(newRating: Int) {
        val oldRating = rating
        rating = newRating
        // The listener receives the tapped star number, 1 to 5, after the rating has been applied.
        ratingSelectedListener?.onRatingSelected(newRating)

        fields.forEachIndexed { index, view ->
            val anim = ObjectAnimator.ofObject(
                view,
                "colorFilter",
                ArgbEvaluator(),
                if (index + 1 <= oldRating)
                    ContextCompat.getColor(context, R.color.header_yellow)
                else
                    ContextCompat.getColor(context, R.color.light_gray),
                if (index + 1 <= newRating)
                    ContextCompat.getColor(context, R.color.header_yellow)
                else
                    ContextCompat.getColor(context, R.color.light_gray)
            )
            anim.duration = 200 + index * 10L
            anim.start()
        }
    }
}
