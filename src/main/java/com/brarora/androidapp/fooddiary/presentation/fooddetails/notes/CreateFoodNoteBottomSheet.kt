/*
 * Runs a bottom sheet where the user types a note for one food, picks a regular or warning type
 * and submits it. The chosen type lives in a field that the selector callbacks update and the add
 * button reads. On click, the note goes to the view model's insert. While it runs the text field
 * is disabled, and on success the field is cleared.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import android.text.Html
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNoteType
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.presentation.base.BaseBottomSheetDialogFragment
import com.brarora.mvpkit.core.util.tools.debounce
import com.github.florent37.viewanimator.ViewAnimator
import kotlin.text.isBlank

class CreateFoodNoteBottomSheet() : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_create_note) {

    // The food name goes in the arguments, so the sheet rebuilt after rotation or process restore keeps it.
    constructor(parentFoodName : String) : this() { arguments = bundleOf(PARENT_FOOD_NAME to parentFoodName) }

    /**
     * Read lazily from the arguments; the non-null assertion throws if the sheet was built with
     * the no-argument constructor and no arguments were set.
     */
    private val parentFoodName : String by lazy { requireArguments().getString(PARENT_FOOD_NAME)!! }

    /**
     * The factory hands the food name to the view model, so the name must be readable by the time
     * the view model is first used.
     */
    private val viewModel : CreateFoodNoteBottomSheetViewModel by viewModels { CreateFoodNoteBottomSheetViewModelFactory(parentFoodName) }

    /**
     * Starts as REGULAR until a selector callback changes it; the click handler reads it only when
     * the button is pressed.
     */
    private var selectedType : FoodNoteType = FoodNoteType.REGULAR

    override fun setupViews() {

        val btAdd = requireView().findViewById<TextView>(R.id.btAdd)

        addBounce(btAdd)

        val selector = requireView().findViewById<NoteTypeSectionedSelector>(R.id.noteType)
        // Each selector callback records the type and swaps the description text, which is parsed
        // from an HTML string resource.
        selector.onRegularClicked = {

            selectedType = FoodNoteType.REGULAR

            val tvTypeDescription = requireView().findViewById<TextView>(R.id.tvTypeDescription)

            tvTypeDescription.text = Html.fromHtml(getString(R.string.regular_note_description))

        }

        selector.onWarningClicked = {

            selectedType = FoodNoteType.WARNING

            val tvTypeDescription = requireView().findViewById<TextView>(R.id.tvTypeDescription)

            tvTypeDescription.text = Html.fromHtml(getString(R.string.warning_note_description))

        }

    }

    override fun attachListeners() {

        requireView().findViewById<TextView>(R.id.btAdd).setOnClickListener {

            // Warning notes go through the paywall check with createNote as its block; regular
            // notes are created directly, wrapped in debounce.
            if(selectedType == FoodNoteType.WARNING){

                PayWallUtils.payWall("warningNote") {
                    createNote()
                }

            } else {
                debounce { createNote() }
            }

        }

    }

    /**
     * Needs the view to exist, because requireView throws before it is created; the type maps to
     * selector index 0 for REGULAR and 1 for WARNING.
     */
    fun setupWithNote(foodNote: FoodNote){

        requireView().findViewById<EditText>(R.id.etNote).setText(foodNote.note)
        requireView().findViewById<NoteTypeSectionedSelector>(R.id.noteType).selectIndex(when(foodNote.type){
            FoodNoteType.REGULAR -> 0
            FoodNoteType.WARNING -> 1
        })

    }

    private fun createNote(){

        val note = requireView().findViewById<EditText>(R.id.etNote).text.toString()

        // isBlank is also true for whitespace-only text, so such input shows the error banner and
        // nothing is inserted.
        if(note.isBlank()){
            Alerts.showErrorBanner(requireActivity(), message = getString(R.string.error_blank_note))
            return
        }

        // The field stays disabled while the insert runs and is enabled again when it completes,
        // fails or is disposed. The subscription is disposed when the fragment pauses.
        disposeOnPause(

            viewModel.createNote(note, selectedType).doOnSubscribe {  requireView().findViewById<EditText>(R.id.etNote).isEnabled = false }
            .doFinally{ requireView().findViewById<EditText>(R.id.etNote).isEnabled = true }
            .subscribe({
            // On success the field fades in from transparent over 1700 ms and is then emptied for
            // the next note.
            val etNote = requireView().findViewById<EditText>(R.id.etNote)
            ViewAnimator.animate(etNote).duration(1700).alpha(0f,1f).start()

            clear()

        }, { Alerts.showErrorBanner(requireActivity()) }))

    }

    private fun clear(){

        requireView().findViewById<EditText>(R.id.etNote).setText("")

    }

    companion object {
        private const val PARENT_FOOD_NAME = "parentFoodName"
    }
}
