/*
 * A bottom sheet that asks for one text answer: the caller gives a title, an optional subtitle, a
 * previous answer and a callback, and gets back the trimmed text when done is tapped. The public
 * setup either binds the views at once or keeps the binding in setupBlock, which the overridden
 * setup() runs before it styles the dialog. Each edit goes through a TextWatcher into the
 * character-limit view, and that view's verdict enables or disables the done button. Tapping done
 * calls the callback, clears the field and dismisses the sheet.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.widget.EditText
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseBottomSheetDialogFragment
import com.brarora.mvpkit.core.presentation.view.CharacterLimitPreviewView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import me.grantland.widget.AutofitTextView

class AnswerBottomSheet : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_answer) {

    /**
     * Binding kept by the public setup when the title view is not there yet; null when the binding
     * already ran directly.
     */
    private var setupBlock: (() -> Unit)? = null

    override fun setup() {
        // Runs any binding that was put off; when nothing was put off, this does nothing.
        setupBlock?.invoke()
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        dialog?.window?.setSoftInputMode(SOFT_INPUT_ADJUST_RESIZE)
        // On show the sheet is forced fully expanded, so the whole sheet is visible at once and
        // not cut to a partial height.
        dialog?.setOnShowListener {
            val behavior = (dialog as BottomSheetDialog).behavior
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun setupViews() {
        // Configures the character-limit view once; afterTextChanged later feeds it each edit and
        // asks it whether done may be enabled.
        requireView().findViewById<CharacterLimitPreviewView>(R.id.characterLimits).setup(25, 512)
    }

    /**
     * Fills the labels and wires the answer field and the done button for one question.
     */
    private fun AnswerBottomSheet.bindSheet(
        titleString: String,
        subtitleString: String,
        previousAnswer: String,
        onAnswerGiven: (String) -> Unit
    ) {
        requireView().findViewById<AutofitTextView>(R.id.title).text = titleString
        requireView().findViewById<TextView>(R.id.subtitle).apply {
            text = subtitleString
            // A blank subtitle such as "  " hides the subtitle view.
            setVisibleIf(subtitleString.isNotBlank())
        }

        requireView().findViewById<EditText>(R.id.answer).apply {
            // The posted block runs after the watcher below is attached, so prefilling the
            // previous answer also goes through afterTextChanged and sets the limit preview and
            // the done state for that text.
            post {
                setText(previousAnswer)
                requestFocus()
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    s.toString().run {
                        requireView().findViewById<CharacterLimitPreviewView>(R.id.characterLimits).setInput(this)
                        requireView().findViewById<LoadingButtonView>(R.id.btDone).isEnabled =
                            requireView().findViewById<CharacterLimitPreviewView>(R.id.characterLimits).isEnabled(this)
                    }
                }
            })
        }

        requireView().findViewById<LoadingButtonView>(R.id.btDone).apply {
            setOnClickListener {
                // The callback gets trimmed text, so "  rice " arrives as "rice"; the field is
                // then cleared before dismiss.
                onAnswerGiven(requireView().findViewById<EditText>(R.id.answer).text.toString().trim())
                requireView().findViewById<EditText>(R.id.answer).setText("")
                dismiss()
            }
        }
    }

    fun setup(
        titleString: String,
        subtitleString: String,
        previousAnswer: String,
        onAnswerGiven: (String) -> Unit
    ) {
        // Bind now if the views exist, otherwise defer until setup() runs
        if (view?.findViewById<AutofitTextView>(R.id.title) != null) {
            bindSheet(titleString, subtitleString, previousAnswer, onAnswerGiven)
        } else {
            setupBlock = { bindSheet(titleString, subtitleString, previousAnswer, onAnswerGiven) }
        }
    }

}
