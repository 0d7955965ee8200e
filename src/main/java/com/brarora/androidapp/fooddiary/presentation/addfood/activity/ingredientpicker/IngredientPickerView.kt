/*
 * Custom layout that shows the chosen ingredients in a wrapping, centred list and lets the user
 * add more through a bottom sheet. Ingredients added in the sheet, or removed through the
 * adapter's callback, first update IngredientPickerViewModel. After each change the adapter is
 * handed the model's full list again, so the model is the single source of what is shown and what
 * `ingredients` returns. Because the model keys entries by normalised name, the visible list can
 * hold no two entries with the same name.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.ingredientpicker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.getFragmentManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import kotlinx.android.synthetic.main.view_ingredient_picker.view.*

class IngredientPickerView : LinearLayout {

    // This is the only constructor, taking attributes, so the view is meant to be inflated from
    // XML. Kotlin runs the property initializers below before this body, so the sheet, adapter and
    // model already exist when setupViews and attachListeners use them.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_ingredient_picker, this)
        setupViews()
        attachListeners()
    }

    companion object {
        private const val ADD_INGREDIENT_BOTTOM_SHEET_TAG = "add-ingredient"
    }

    private val addIngredientsBottomSheet: IngredientPickerBottomSheet = IngredientPickerBottomSheet()
    // The adapter reports removals back through this lambda, which keeps the model and the list in
    // step.
    private val ingredientAdapter: IngredientAdapter = IngredientAdapter({ ingredient ->
        onIngredientRemoved(ingredient)
    })

    private val viewModel: IngredientPickerViewModel = IngredientPickerViewModel()

    fun setIngredients(ingredients: List<IngredientTemplate>) {
        viewModel.setIngredients(ingredients)
        // The adapter gets the model's deduplicated list, not the argument. For example, two
        // entries with the same normalised name show up once.
        ingredientAdapter.setIngredients(viewModel.getIngredients())
    }

    val ingredients: List<IngredientTemplate> get() = viewModel.getIngredients()

    private fun setupViews() {
        addBounce(btAddIngredients)
        rvIngredients.run {
            adapter = ingredientAdapter
            layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                flexWrap = FlexWrap.WRAP
            }
        }
    }

    private fun attachListeners() {
        addIngredientsBottomSheet.setOnIngredientAddedListener {
            onIngredientAdded(it)
        }
        btAddIngredients.setOnClickListener {
            // If no fragment manager is found for the context, the click does nothing.
            getFragmentManager(context)?.let {
                // The same sheet instance is shown on every click, so its added-ingredient
                // listener is set only once.
                addIngredientsBottomSheet.show(it, ADD_INGREDIENT_BOTTOM_SHEET_TAG)
            }
        }
    }

    internal fun onIngredientRemoved(ingredient: IngredientTemplate) {
        viewModel.removeIngredient(ingredient)
        ingredientAdapter.setIngredients(viewModel.getIngredients())
    }

    internal fun onIngredientAdded(ingredient: IngredientTemplate) {
        viewModel.addIngredient(ingredient)
        ingredientAdapter.setIngredients(viewModel.getIngredients())
    }

}
