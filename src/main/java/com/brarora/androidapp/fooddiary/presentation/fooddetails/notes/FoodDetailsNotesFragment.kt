/*
 * Shows one food's pinned notes in a vertical list and lets the user add or delete them. The food
 * name from the navigation arguments keys both the view model factory and the note-creation bottom
 * sheet. setupViews attaches the adapter to the list, attachListeners opens the sheet from the add
 * button, and attachObservers hands each emitted notes list to the adapter. Deletes start in the
 * adapter's callback and go through the view model. Both subscriptions are bound to the pause
 * event.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.presentation.base.BaseFragment
import com.brarora.mvpkit.core.util.tools.debounce

class FoodDetailsNotesFragment : BaseFragment(R.layout.fragment_food_details_notes) {

    private val args: FoodDetailsNotesFragmentArgs by navArgs()

    /**
     * Lazy, so args are read only when the sheet is first shown. After that, the same sheet
     * instance is reused on every click.
     */
    internal val createFoodNoteBottomSheet by lazy { CreateFoodNoteBottomSheet(args.parentFoodName) }

    /**
     * Built when the fragment is constructed. The method reference lets the adapter report which
     * note to delete.
     */
    private val notesAdapter = FoodNotesAdapter(::onDeleteNoteClicked)

    private val viewModel: FoodDetailsViewModel by viewModels {
        FoodDetailsViewModelFactory(args.parentFoodName)
    }

    override fun setupViews() {
        addBounce(
            view!!.findViewById<TextView>(R.id.btAddNote)
        )

        view!!.findViewById<RecyclerView>(R.id.rvPinnedNotes).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = notesAdapter
        }
    }

    override fun attachListeners() {
        view!!.findViewById<TextView>(R.id.btAddNote).setOnClickListener {
            debounce {
                // The tag names the sheet inside the child fragment manager.
                createFoodNoteBottomSheet.show(childFragmentManager, CREATE_NOTE_BOTTOM_SHEET_TAG)
            }
        }
    }

    override fun attachObservers() {
        // Each emission passes the whole notes list to the adapter through setData.
        viewModel.getNotes()
            .subscribe { notes ->
                notesAdapter.setData(notes)
            }
            .disposeOnPause()
    }

    private fun onDeleteNoteClicked(foodNote: FoodNote) {
        // Disposing on pause cancels a delete still in flight at that moment. Errors are ignored.
        viewModel.deleteNote(foodNote)
            .subscribe({}, {})
            .disposeOnPause()
    }

    companion object {

        private const val CREATE_NOTE_BOTTOM_SHEET_TAG = "create-note"
    }
}
