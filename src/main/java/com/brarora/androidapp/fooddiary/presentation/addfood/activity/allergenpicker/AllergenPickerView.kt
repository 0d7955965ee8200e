/*
 * Wraps the allergen list in a custom LinearLayout: it inflates its layout, attaches an
 * AllergenAdapter laid out by a horizontally centred flexbox in rows, and forwards data, selection
 * and reads to that adapter. Taps on the adapter's add item go to whichever listener
 * setOnAllergenAddClicked last stored, and are ignored while none is set.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.allergenpicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class AllergenPickerView(
  context: Context?,
  attrs: AttributeSet?
) : LinearLayout(context, attrs) {

  /**
   * ::onAllergenAddClicked refers to the private function, not the property, so the listener is
   * looked up at tap time and can be set after construction.
   */
  private val allergenAdapter = AllergenAdapter(::onAllergenAddClicked)
  private var onAllergenAddClicked: (() -> Unit)? = null

  fun setAllergens(allergens: List<AllergenTemplate>) {
    allergenAdapter.setAllergens(allergens)
  }

  fun setOnAllergenAddClicked(listener: () -> Unit) {
    onAllergenAddClicked = listener
  }

  /**
   * Returns a fresh list built from a hash set, so its order is not defined.
   */
  val allergens get() = allergenAdapter.getSelectedAllergens()

  fun setSelectedAllergens(allergens: List<AllergenTemplate>) {
    allergenAdapter.setSelection(allergens)
  }

  fun clearSelection() {
    allergenAdapter.clearSelection()
  }

  /**
   * Runs after the property initialisers above, so the adapter already exists when setupViews
   * attaches it.
   */
  init {
    inflate(context, R.layout.view_allergen_picker, this)
    setupViews()
  }

  private fun setupViews() {
    val rvAllergens = findViewById<RecyclerView>(R.id.rvAllergens)
    rvAllergens.adapter = allergenAdapter
    val layoutManager = FlexboxLayoutManager(rvAllergens.context)
    layoutManager.flexDirection = FlexDirection.ROW
    layoutManager.justifyContent = JustifyContent.CENTER
    rvAllergens.layoutManager = layoutManager
  }

  private fun onAllergenAddClicked() = onAllergenAddClicked?.invoke()
}
