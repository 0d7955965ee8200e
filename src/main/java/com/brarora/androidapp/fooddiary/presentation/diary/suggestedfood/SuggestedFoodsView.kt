/*
 * A custom layout that inflates a labelled horizontal list of suggested foods and hides itself
 * when there are none. The label's gravity comes from the textGravity XML attribute. setFoods
 * fills the list, and taps on cards reach whichever listener was set last, if there is one.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.suggestedfood

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.util.setVisibleIf

class SuggestedFoodsView(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private var clickListener: ((food: FoodTemplate) -> Unit)? = null

    /**
     * The adapter calls back into this view rather than into the listener, so the listener can be
     * set or replaced after construction.
     */
    private val adapter = SuggestedFoodAdapter { onSuggestedFoodClick(it) }

    init {
        inflate(context, R.layout.view_suggested_foods, this)

        context.theme.obtainStyledAttributes(attrs, R.styleable.SuggestedFoodsView, 0, 0).apply {
            try {
                // Label alignment: 0 = start, 1 = center, 2 = end
                val alignment = getInteger(R.styleable.SuggestedFoodsView_textGravity, 0)
                // Any attribute value other than 0, 1 or 2 throws an AssertionError while the view
                // is being constructed.
                findViewById<TextView>(R.id.tvLabel).gravity = when (alignment) {
                    0 -> Gravity.START
                    1 -> Gravity.CENTER
                    2 -> Gravity.END
                    else -> throw AssertionError()
                }
            } finally {
                // The finally block recycles the typed array even when the assertion throws.
                recycle()
            }
        }

        setupViews()
    }

    fun setOnSuggestedFoodClickedListener(listener: (food: FoodTemplate) -> Unit) {
        clickListener = listener
    }

    fun setFoods(foods: List<FoodTemplate>) {
        setVisibleIf(foods.isNotEmpty())
        adapter.setData(foods)
    }

    private fun setupViews() {
        val recyclerView: RecyclerView = findViewById(R.id.rvRecommended)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        // With no item animator, the remove and insert notifications from setData are applied
        // without animation.
        recyclerView.itemAnimator = null
    }

    private fun onSuggestedFoodClick(foodTemplate: FoodTemplate) {
        clickListener?.invoke(foodTemplate)
    }
}
