/*
 * Shows the mark-as-safe button for one food and turns each toggle into adding or removing that
 * food's safe entry. setupWithFood must run first: it seeds the button from SafeFoodCache, routes
 * toggles to FoodSafetyViewModel, then makes the button visible.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.overview.markassafe

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import io.reactivex.disposables.CompositeDisposable

class FoodSafetyView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Called after each toggle, once the insert or remove is subscribed, without waiting for it to
     * finish.
     */
    var onToggle: () -> Unit = {}

    private val viewModel: FoodSafetyViewModel = FoodSafetyViewModel()
    private val disposable = CompositeDisposable()

    init {
        inflate(context, R.layout.view_food_safety, this)
    }

    fun setupWithFood(foodTemplate: FoodTemplate) {
        findViewById<MarkAsSafeButton>(R.id.btSafety)
            .apply {
                onToggle = {
                    if (it) {
                        disposable.add(
                            viewModel.insert(foodTemplate).subscribe({}, {})
                        )
                    } else {
                        disposable.add(
                            viewModel.remove(foodTemplate).subscribe({}, {})
                        )
                    }
                    this@FoodSafetyView.onToggle()
                }
                setIsSafe(SafeFoodCache.isSafe(foodTemplate))
                visibility = View.VISIBLE
            }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear, not dispose, cancels pending saves but lets the container accept new ones if the
        // view is set up again after reattaching.
        disposable.clear()
    }
}
