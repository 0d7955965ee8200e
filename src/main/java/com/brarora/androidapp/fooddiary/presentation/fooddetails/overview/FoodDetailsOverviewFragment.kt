/*
 * Shows the overview of one food passed in through navigation arguments: allergens, ingredients,
 * free-text notes, a safety toggle, pinned notes and a photo. setupViews fills the lists and
 * sections from that Food, attachListeners wires the create-note button, and attachObservers
 * subscribes to the notes stream from the view model. The food's normalised name is the shared key
 * for the view model, the note bottom sheet and the photo path cache. The photo path is read from
 * the cache during setup and written back on every pause.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.overview

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.PhotoPathCache
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.foodpicture.FoodPictureCaptureView
import com.brarora.androidapp.fooddiary.presentation.common.allergen.IconAllergenAdapter
import com.brarora.androidapp.fooddiary.presentation.common.ingredient.IngredientPillAdapter
import com.brarora.androidapp.fooddiary.presentation.fooddetails.notes.CreateFoodNoteBottomSheet
import com.brarora.androidapp.fooddiary.presentation.fooddetails.notes.FoodDetailsViewModel
import com.brarora.androidapp.fooddiary.presentation.fooddetails.notes.FoodDetailsViewModelFactory
import com.brarora.androidapp.fooddiary.presentation.fooddetails.notes.FoodNotesAdapter
import com.brarora.androidapp.fooddiary.presentation.fooddetails.overview.markassafe.FoodSafetyView
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseFragment
import com.brarora.mvpkit.core.presentation.view.NoDataView
import com.brarora.mvpkit.core.util.tools.debounce
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_food_details_overview.*

class FoodDetailsOverviewFragment :
    BaseFragment(R.layout.fragment_food_details_overview) {

    private val ingredientAdapter = IngredientPillAdapter()
    private val allergenAdapter = IconAllergenAdapter()

    private val args by navArgs<FoodDetailsOverviewFragmentArgs>()
    // Read from the navigation arguments on each access, so it is only usable once the fragment
    // has its arguments.
    private val food: Food
        get() = args.food

    // The factory gets the normalised name, so the notes it serves belong to this food.
    private val viewModel: FoodDetailsViewModel by viewModels {
        FoodDetailsViewModelFactory(food.normalisedName())
    }

    // Built lazily, so one sheet instance is created and reused for every show call.
    internal val createFoodNoteBottomSheet: CreateFoodNoteBottomSheet by lazy {
        CreateFoodNoteBottomSheet(food.normalisedName())
    }

    // Delete taps in the notes list are routed to onDeleteNoteClicked.
    private val notesAdapter = FoodNotesAdapter(::onDeleteNoteClicked)

    override fun setupViews() {
        addBounce(btCreateNote)

        rvAllergens.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        allergenAdapter.setAllergens(food.allergens)
        rvAllergens.adapter = allergenAdapter

        rvPinnedNotes.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )
        rvPinnedNotes.adapter = notesAdapter

        // Flexbox lays the ingredient pills out in centred rows that wrap, rather than in a single
        // scrolling line.
        rvIngredients.layoutManager = FlexboxLayoutManager(requireContext()).also {
            it.flexDirection = FlexDirection.ROW
            it.justifyContent = JustifyContent.CENTER
            it.flexWrap = FlexWrap.WRAP
        }
        ingredientAdapter.setIngredients(food.ingredients)
        rvIngredients.adapter = ingredientAdapter

        tvNotes.text = food.notes

        foodSafety.setupWithFood(food.toTemplate())
        // On each toggle, both adapters rebind every row, so they redraw from whatever they read
        // when binding. For example, five allergens rebind positions 0 to 4.
        foodSafety.onToggle = {
            allergenAdapter.notifyItemRangeChanged(0, allergenAdapter.itemCount)
            ingredientAdapter.notifyItemRangeChanged(0, ingredientAdapter.itemCount)
        }

        // Empty sections are hidden. Notes use isNotBlank, so notes that are only whitespace also
        // hide that section.
        includeAllergens.setVisibleIf(food.allergens.isNotEmpty())
        includeIngredients.setVisibleIf(food.ingredients.isNotEmpty())
        includeNotes.setVisibleIf(food.notes.isNotBlank())

        // Either early return leaves the picker without an image, and any code added below these
        // lines would be skipped in those cases.
        val cache = PhotoPathCache.loadLocal() ?: return
        val imagePath = cache[food.normalisedName()] ?: return
        photoPicker.setImage(imagePath)
    }

    override fun attachListeners() {
        btCreateNote.setOnClickListener {
            debounce {
                createFoodNoteBottomSheet.show(
                    childFragmentManager,
                    CREATE_NOTE_BOTTOM_SHEET_TAG
                )
            }
        }
    }

    override fun attachObservers() {
        // Each emission replaces the adapter data and shows the no-data view only for an empty
        // list.
        viewModel.getNotes().subscribe { notes ->
            noData.setVisibleIf(notes.isEmpty())
            notesAdapter.setData(notes)
        }.disposeOnPause()
    }

    @Deprecated(message = "Sussy Java ;)")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed to the photo picker, so a photo picked there reaches it.
        photoPicker.handlePhotoPickerResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause keeps a newly chosen photo when the user leaves the screen.
        saveFoodPhotoToCache()
    }

    internal fun onDeleteNoteClicked(foodNote: FoodNote) {
        // Failures are only logged, and success needs no action here.
        viewModel.deleteNote(foodNote)
            .subscribe({ }, { Log.w("FoodDetailsOverview", "Could not delete note", it) })
            .disposeOnPause()
    }

    /* Makes a new local cache entry (or updates) with the new food photo */
    private fun saveFoodPhotoToCache() {
        // The cache is loaded first so that the put and the save apply on top of what is already
        // stored locally.
        PhotoPathCache.loadLocal()
        PhotoPathCache.put(food.normalisedName(), photoPicker.getPhotoPath())
        PhotoPathCache.saveLocal()
    }

    companion object {
        /**
         * Tag under which the note sheet is shown in childFragmentManager.
         */
        private const val CREATE_NOTE_BOTTOM_SHEET_TAG = "create-note"
    }
}
