/*
 * A bottom sheet where the user types an ingredient name, with autocomplete suggestions, picks
 * allergens and adds the ingredient. setup creates the view model, which is lateinit and must
 * exist before attachListeners and attachObservers use it. attachObservers feeds the allergen
 * picker and the suggestion list from view model streams. The add button checks the name, builds a
 * template from the fields, saves it through the view model, hands it to the listener set by
 * setOnIngredientAddedListener and clears the fields. Every subscription is tied to
 * disposeOnDestroy.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.ingredientpicker

import android.content.Context
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.ImageUrlCache
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.allergenpicker.AllergenPickerView
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.allergenpicker.CreateAllergenBottomSheetFragment
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.presentation.base.BaseBottomSheetDialogFragment
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class IngredientPickerBottomSheet :
    BaseBottomSheetDialogFragment(layout = R.layout.bottom_sheet_add_ingredients) {

    /**
     * The default does nothing, so adding works even if no listener was registered.
     */
    private var listener: (IngredientTemplate) -> Unit = {}
    private lateinit var viewModel: IngredientPickerBottomSheetViewModel
    /**
     * Created once per sheet instance and shown again each time the add-allergen action runs.
     */
    internal val createAllergenBottomSheet = CreateAllergenBottomSheetFragment()

    override fun setup() {
        super.setup()
        viewModel = ViewModelProvider(this)[IngredientPickerBottomSheetViewModel::class.java]
        // ADJUST_RESIZE shrinks the window while the keyboard is open, so the fields stay visible.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    override fun setupViews() {
        super.setupViews()
        addBounce(requireView().findViewById<TextView>(R.id.btAddIngredient))
    }

    override fun attachListeners() {
        super.attachListeners()
        // Each time the dialog is shown, the fields are reset and the sheet opens fully expanded.
        dialog?.setOnShowListener {
            clear()
            (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        requireView().findViewById<TextView>(R.id.btAddIngredient).setOnClickListener {
            // isBlank also rejects names made only of whitespace, such as "  ", not just empty
            // ones.
            if (requireView().findViewById<AutoCompleteTextView>(R.id.etName).text.isBlank()) {
                Alerts.showErrorBanner(
                    activity = requireActivity(),
                    message = getString(R.string.error_blank_ingredient_name)
                )
                return@setOnClickListener
            }

            val template = getTemplate()
            // The save is not awaited: the listener gets the template at once, whatever the save's
            // outcome.
            viewModel.saveIngredient(template).subscribe().disposeOnDestroy()
            listener.invoke(template)
            // Fades the name field from invisible to fully visible over 1700 ms as feedback for
            // the add.
            ViewAnimator.animate(requireView().findViewById<AutoCompleteTextView>(R.id.etName))
                .duration(1700).alpha(0f, 1f).start()

            // Runs after getTemplate, because the template is read from these same fields.
            clear()
        }

        // The cast holds because setSuggestions fills the field's adapter with IngredientTemplate
        // items; picking one copies its name and allergens into the fields.
        requireView().findViewById<AutoCompleteTextView>(R.id.etName).setOnItemClickListener { adapterView, _, position, _ ->
            populateFields(adapterView.adapter.getItem(position) as IngredientTemplate)
        }

        requireView().findViewById<AllergenPickerView>(R.id.allergenPicker)
            .setOnAllergenAddClicked {
                // The create-allergen sheet is shown only from inside the block passed to
                // PayWallUtils.payWall.
                PayWallUtils.payWall("createAllergen") {
                    createAllergenBottomSheet.show(childFragmentManager, ADD_ALLERGEN_BOTTOM_SHEET_TAG)
                }
            }
        // A newly created allergen is only saved; the picker is not changed directly here.
        createAllergenBottomSheet.setListener { allergen ->
            viewModel.saveAllergen(allergen).subscribe().disposeOnDestroy()
        }
    }

    override fun attachObservers() {
        super.attachObservers()
        viewModel.getAllergens().subscribe(
            requireView().findViewById<AllergenPickerView>(R.id.allergenPicker)::setAllergens
        ).disposeOnDestroy()

        // Skips the update when the fragment has no context, such as after it is detached.
        viewModel.getIngredients().subscribe { ingredients ->
            context?.let { setSuggestions(ingredients, it) }
        }.disposeOnDestroy()
    }

    fun setOnIngredientAddedListener(onIngredientAdded: (IngredientTemplate) -> Unit) {
        listener = onIngredientAdded
    }

    private fun populateFields(ingredient: IngredientTemplate) {
        requireView().findViewById<AutoCompleteTextView>(R.id.etName).setText(ingredient.name)
        requireView().findViewById<AllergenPickerView>(R.id.allergenPicker)
            .setSelectedAllergens(ingredient.allergens)
    }

    /**
     * The image URL is looked up by the lowercased typed name and falls back to an empty string
     * when the cache has no entry.
     */
    private fun getTemplate(): IngredientTemplate = IngredientTemplate(
        name = requireView().findViewById<AutoCompleteTextView>(R.id.etName).text.toString(),
        allergens = requireView().findViewById<AllergenPickerView>(R.id.allergenPicker).allergens,
        imageUrl = ImageUrlCache.get(
            requireView().findViewById<AutoCompleteTextView>(R.id.etName).text.toString()
                .lowercase()
        )
            .orEmpty()
    )

    private fun clear() {
        requireView().findViewById<AutoCompleteTextView>(R.id.etName).setText("")
        requireView().findViewById<AllergenPickerView>(R.id.allergenPicker).clearSelection()
    }

    private fun setSuggestions(ingredientTemplates: List<IngredientTemplate>, context: Context) {
        // Each emission replaces the adapter; the suggestion rows show each template's toString
        // text.
        requireView().findViewById<AutoCompleteTextView>(R.id.etName).setAdapter(
            ArrayAdapter(
                context,
                android.R.layout.select_dialog_item,
                ingredientTemplates
            )
        )
    }

    companion object {
        private const val ADD_ALLERGEN_BOTTOM_SHEET_TAG = "bottom_sheet_tag"
    }
}
