/*
 * Inflates a layout holding a horizontal list of allergen icons and lets callers replace the
 * allergens it shows. The adapter is created with the view and attached in setupViews. That call
 * must run after inflation so that findViewById can find rvAllergens.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.presentation.common.allergen.IconAllergenAdapter

class AllergensEatenView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val allergensAdapter = IconAllergenAdapter()

    init {
        inflate(context, R.layout.view_allergens_eaten, this)
        setupViews()
    }

    /**
     * Delegates to the adapter, which already backs the RecyclerView.
     */
    fun setAllergens(allergens: List<Allergen>) {
        allergensAdapter.setAllergens(allergens)
    }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.rvAllergens).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = allergensAdapter
        }
    }
}
