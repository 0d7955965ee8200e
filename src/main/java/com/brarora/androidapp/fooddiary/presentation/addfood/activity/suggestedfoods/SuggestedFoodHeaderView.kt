/*
 * A header view that shows either an add-food label or a horizontally scrolling, filterable row of
 * suggested foods. The host supplies suggestions with setSuggestedFoods and then passes search
 * text to setFilterQuery. That method asks the adapter to filter, then cross-fades between the two
 * states. Taps travel from the adapter through onSuggestedFoodClicked to the registered listener,
 * and are dropped if none is set.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.suggestedfoods

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.util.dpToPx
import com.github.florent37.viewanimator.ViewAnimator
import com.mikepenz.itemanimators.SlideLeftAlphaAnimator
import kotlinx.android.synthetic.main.view_suggested_food_header.view.*

class SuggestedFoodHeaderView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    // The adapter is built with a reference to onSuggestedFoodClicked rather than to the listener
    // itself, so a listener set later still receives taps.
    private val suggestedFoodAdapter: SuggestedFoodsAdapter = SuggestedFoodsAdapter(::onSuggestedFoodClicked)

    private var onSuggestedFoodClickListener: ((FoodTemplate) -> Unit)? = null

    // Inflation must run before setupViews, because the synthetic view references resolve against
    // the inflated children.
    init {
        inflate(context, R.layout.view_suggested_food_header, this)
        setupViews()
    }

    fun setLabelText(textRes: Int) {
        tvAddFoodLabel.text = context.getString(textRes)
    }

    fun setSuggestedFoods(suggestions: List<FoodTemplate>) {
        suggestedFoodAdapter.setData(suggestions)
    }

    // Queries shorter than three characters leave the adapter's previous filter in place and only
    // collapse the row. For example, "ap" collapses without refiltering, while "app" filters and
    // expands only if at least one item matches.
    fun setFilterQuery(query: String) {

        if (query.isValidQuery()) {
            suggestedFoodAdapter.applyFilter(query)
        }

        if (query.isValidQuery().not()) {
            onBlankQuery()
        } else if (suggestedFoodAdapter.resultCount == 0) {
            onBlankQuery()
        } else {
            onNotBlankQuery()
        }
    }

    fun setOnSuggestedFoodClickListener(onSuggestedFoodClickListener: (FoodTemplate) -> Unit) {
        this.onSuggestedFoodClickListener = onSuggestedFoodClickListener
    }

    // Reuses the blank-query animation, so the adapter's data and filter are left unchanged.
    fun collapse() {
        onBlankQuery()
    }

    private fun setupViews() {
        rvSuggestedFoods.apply {
            adapter = suggestedFoodAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            itemAnimator = SlideLeftAlphaAnimator()
        }
    }

    // Each animation starts from the view's current alpha or offset, so interrupting a running
    // transition continues from where it is instead of jumping.
    private fun onBlankQuery() {
        ViewAnimator.animate(tvAddFoodLabel)
            .alpha(tvAddFoodLabel.alpha, 1F)
            .duration(300)
            .start()

        ViewAnimator.animate(tvSuggestedFoodsLabel)
            .alpha(tvSuggestedFoodsLabel.alpha, 0F)
            .translationY(tvSuggestedFoodsLabel.translationY, 0F)
            .duration(300)
            .start()

        ViewAnimator.animate(rvSuggestedFoods)
            .alpha(rvSuggestedFoods.alpha, 0F)
            .duration(300)
            .start()
    }

    // Slides the suggestions label up by 112 dp, converted to pixels, while revealing the list;
    // onBlankQuery moves it back to 0.
    private fun onNotBlankQuery() {
        ViewAnimator.animate(tvAddFoodLabel)
            .alpha(tvAddFoodLabel.alpha, 0F)
            .duration(300)
            .start()

        ViewAnimator.animate(tvSuggestedFoodsLabel)
            .alpha(tvSuggestedFoodsLabel.alpha, 1F)
            .translationY(tvSuggestedFoodsLabel.translationY, -112F.dpToPx().toFloat())
            .duration(300)
            .start()

        ViewAnimator.animate(rvSuggestedFoods)
            .alpha(rvSuggestedFoods.alpha, 1F)
            .duration(300)
            .start()
    }

    // Minimum query length is three characters, and whitespace counts toward it.
    private fun String.isValidQuery(): Boolean = length >= 3

    private fun onSuggestedFoodClicked(foodTemplate: FoodTemplate) {
        onSuggestedFoodClickListener?.invoke(foodTemplate)
    }

}
