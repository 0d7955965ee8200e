/*
 * Provides a bottom sheet for typing a new allergen name. Each time it is shown, it clears the
 * field and opens fully expanded. When add is tapped, blank input gets an error banner; otherwise
 * an AllergenTemplate built from the text goes to the listener. The field then fades back in and
 * is emptied, so several allergens can be added without closing the sheet.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.allergenpicker

import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.presentation.base.BaseBottomSheetDialogFragment
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class CreateAllergenBottomSheetFragment :
  BaseBottomSheetDialogFragment(R.layout.bottom_sheet_add_allergens) {

  private var listener: ((AllergenTemplate) -> Unit)? = null

  override fun setupViews() {
    // Resize mode makes the window shrink for the soft keyboard, so the input stays above it.
    dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    val btAdd = requireView().findViewById<TextView>(R.id.btAdd)
    addBounce(btAdd)
  }

  override fun attachListeners() {
    // Reset on each show, so text left from an earlier opening does not reappear.
    dialog?.setOnShowListener {
      requireView().findViewById<EditText>(R.id.etAllergen).setText("")

      (dialog as BottomSheetDialog).behavior.apply {
        state = BottomSheetBehavior.STATE_EXPANDED
      }
    }

    requireView().findViewById<TextView>(R.id.btAdd).setOnClickListener {
      // isBlank also rejects whitespace-only text, but accepted text is passed untrimmed: " nuts "
      // yields a template named " nuts ".
      if (requireView().findViewById<EditText>(R.id.etAllergen).text.isBlank()) {
        Alerts.showErrorBanner(
          requireActivity(),
          message = getString(R.string.error_blank_allergen_name)
        )
        return@setOnClickListener
      }
      // With no listener set, nothing receives the allergen, yet the field is still animated and
      // cleared.
      listener?.invoke(getAllergen())
      // Fades the field from fully transparent to opaque over 1700 ms as feedback that the entry
      // was taken.
      ViewAnimator.animate(requireView().findViewById(R.id.etAllergen))
        .duration(1700)
        .alpha(0F, 1F)
        .start()
      requireView().findViewById<EditText>(R.id.etAllergen).setText("")
    }
  }

  /**
   * Replaces any earlier listener; only one receiver is kept.
   */
  fun setListener(listener: (AllergenTemplate) -> Unit) {
    this.listener = listener
  }

  private fun getAllergen() =
    AllergenTemplate(requireView().findViewById<EditText>(R.id.etAllergen).text.toString())
}
