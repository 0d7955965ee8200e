/*
 * Shows a scalable panel that lists food templates for the add-food dialog. One shared adapter
 * holds history, suggestions or search results. setup stores the history and suggestion lists and
 * shows the first non-empty one. setFilter chooses between those two lists by whether the query is
 * blank and passes the query to the adapter. setResults replaces the list with search results.
 * Each of these hides the label and list when there is nothing to show; only setup and setResults
 * scale the panel in.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.mvpkit.core.presentation.view.MaxHeightRecyclerView
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.setVisibleIf
import com.github.florent37.viewanimator.ViewAnimator

class AddFoodSuggestionsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var onSearchClicked: (query: String) -> Unit = {}
    var onCreateFoodClicked: () -> Unit = {}

    var onEditFoodClicked: (FoodTemplate) -> Unit = {}

    var onFoodAdded: (FoodTemplate) -> Unit = {}

    /**
     * These lambdas read the callback properties when a click happens, so callbacks assigned after
     * construction still take effect.
     */
    private val resultsAdapter = FoodResultAdapter(
            { onFoodAdded(it) },
            { onEditFoodClicked(it) }
    )

    private var historyFoods = listOf<FoodTemplate>()
    private var suggestedFoods = listOf<FoodTemplate>()

    /**
     * This holds the last query given to setFilter, and the search button sends it to
     * onSearchClicked, so before any setFilter call that click sends an empty string.
     */
    private var filter: String = ""

    init {
        inflate(context, R.layout.view_add_food_results, this)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.AddFoodSuggestionsView)

        findViewById<TextView>(R.id.label).text = attributes.getString(R.styleable.AddFoodSuggestionsView_android_text)
        // The label text is read before the TypedArray is recycled, because it cannot be read
        // afterwards.
        attributes.recycle()

        val rv = findViewById<MaxHeightRecyclerView>(R.id.rvResults)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        rv.adapter = resultsAdapter

        addSmallBounce(findViewById<View>(R.id.createFood))

        attachListeners()

        // Starts collapsed; show() scales it in.
        scaleX = 0f
        scaleY = 0f
    }

    fun setup(historyFoods: List<FoodTemplate>, suggestedFoods: List<FoodTemplate>) {
        this.historyFoods = historyFoods
        this.suggestedFoods = suggestedFoods

        // History takes priority over suggestions. When both lists are empty, neither branch runs
        // and the adapter keeps its previous data, which is hidden only by the visibility call
        // below.
        when {
            historyFoods.isNotEmpty() -> {
                findViewById<TextView>(R.id.label).setText(R.string.history)
                resultsAdapter.setData(historyFoods)
            }
            suggestedFoods.isNotEmpty() -> {
                resultsAdapter.setData(suggestedFoods)
                findViewById<TextView>(R.id.label).setText(R.string.add_food_label_suggestions)
            }
        }

        listOf(findViewById<TextView>(R.id.label), findViewById<MaxHeightRecyclerView>(R.id.rvResults)).setVisibleIf(
                historyFoods.isNotEmpty() || suggestedFoods.isNotEmpty())

        show()
    }

    fun setResults(results: List<FoodTemplate>) {
        findViewById<TextView>(R.id.label).setText(R.string.add_food_label_results)
        resultsAdapter.setData(results)

        listOf(findViewById<TextView>(R.id.label), findViewById<MaxHeightRecyclerView>(R.id.rvResults)).setVisibleIf(
                results.isNotEmpty())

        show()
    }

    fun setFilter(filter: String) {
        this.filter = filter

        // A whitespace-only query such as "  " counts as blank, so it shows history rather than
        // suggestions.
        if (filter.isNotBlank()) {
            findViewById<TextView>(R.id.label).setText(R.string.add_food_label_suggestions)
            resultsAdapter.setData(suggestedFoods)
        } else {
            findViewById<TextView>(R.id.label).setText(R.string.add_food_label_history)
            resultsAdapter.setData(historyFoods)
        }

        resultsAdapter.filter = filter

        // This size is read only after both the list and the filter have been set on the adapter.
        listOf(findViewById<TextView>(R.id.label), findViewById<MaxHeightRecyclerView>(R.id.rvResults)).setVisibleIf(
                resultsAdapter.getDisplayDataSize() > 0)

        findViewById<SearchFoodView>(R.id.searchButton).setQuery(filter)
    }

    /**
     * The flag is set as soon as an animation starts, so calling show twice, or hide twice, does
     * not restart the animation.
     */
    private var isShowing = false

    fun show() {
        if (isShowing) return

        isShowing = true

        // The scale starts from its current value, so calling show during an unfinished hide grows
        // the panel from its partial size.
        ViewAnimator
                .animate(this)
                .scaleY(scaleY, 1f)
                .scaleX(scaleX, 1f)
                .duration(300)
                .onStart { visibility = View.VISIBLE }
                .start()
    }

    fun hide() {
        if (!isShowing) return

        isShowing = false

        // The panel becomes GONE only after the shrink animation stops, so it stays visible while
        // it shrinks.
        ViewAnimator
                .animate(this)
                .scaleY(scaleY, 0f)
                .scaleX(scaleX, 0f)
                .duration(300)
                .onStop { visibility = View.GONE }
                .start()
    }

    private fun attachListeners() {
        // The click listener is set on the inner root view of the search button, not on the
        // SearchFoodView itself.
        findViewById<SearchFoodView>(R.id.searchButton).findViewById<LinearLayout>(R.id.root)
                .setOnClickListener { onSearchClicked(filter) }
        findViewById<View>(R.id.createFood).setOnClickListener { onCreateFoodClicked() }
    }

}
