/*
 * A text bar for naming a food. The user types a name, clears it, starts a barcode scan or submits
 * a search from the keyboard, and each action reaches the host through the three callback
 * properties. While typing, the bar switches between the scan and clear buttons. A search puts the
 * bar into a loading state until the host calls setLoading(false). show and hide scale the bar in
 * and out over 300 ms, and isShowing stops repeated calls from restarting the animation.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.onboarding.CoreLoopSpotlightController
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.util.tools.StartMultiplySpaceFilter
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.showKeyboard
import com.github.florent37.viewanimator.ViewAnimator

class AddFoodBarView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    /**
     * Hosts replace these no-op defaults. Until they do, every action is ignored.
     */
    var onScanBarcodeClicked: () -> Unit = {}
    var onSearchFoodClicked: (String) -> Unit = {}
    var onInputChanged: (String) -> Unit = {}

    /**
     * Starts as true because the bar is visible once it is inflated. show and hide flip it right
     * away, before their animations finish.
     */
    private var isShowing = true

    init {
        inflate(context, R.layout.view_add_food_bar, this)
        addSmallBounce(
            findViewById(R.id.btScanBarcode),
            findViewById(R.id.btClear)
        )
        attachListeners()
        // Assigning the array replaces any filters the layout set on the field.
        findViewById<EditText>(R.id.foodName).filters = arrayOf(StartMultiplySpaceFilter())
        findViewById<EditText>(R.id.foodName).requestFocus()
        // The keyboard opens on creation only after the onboarding flow reports that it is
        // complete. Otherwise the field gets focus but the keyboard stays closed.
        if (CoreLoopSpotlightController.wasFlowCompleted()) {
            showKeyboard(this)
        }
    }

    /**
     * Disabling the field stops editing while a search runs.
     */
    fun setLoading(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.pbLoading).setVisibleIf(isLoading)
        findViewById<EditText>(R.id.foodName).isEnabled = !isLoading
    }

    fun clearInput() {
        findViewById<EditText>(R.id.foodName).setText("")
    }

    fun show() {
        if (isShowing) return
        isShowing = true

        // The animation starts from the bar's current scale, not from 0.
        ViewAnimator.animate(this).scaleY(scaleY, 1f).scaleX(scaleX, 1f)
            .duration(300)
            .onStart { visibility = VISIBLE }
            .onStop {
                findViewById<EditText>(R.id.foodName).requestFocus()
                showKeyboard(this)
            }
            .start()
    }

    fun hide() {
        if (!isShowing) return
        isShowing = false

        ViewAnimator.animate(this).scaleY(scaleY, 0f).scaleX(scaleX, 0f)
            .duration(300)
            .onStop {
                // The flag is checked again because show may have been called during the 300 ms
                // shrink. Without the check, the bar would disappear after being shown.
                if (!isShowing) visibility = GONE
            }
            .start()
    }

    private fun attachListeners() {
        findViewById<EditText>(R.id.foodName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // isBlank counts spaces-only text as blank, so a field holding only spaces still
                // shows the scan button instead of the clear button.
                findViewById<ImageView>(R.id.btScanBarcode).setVisibleIf(s.isBlank())
                findViewById<ImageView>(R.id.btClear).setVisibleIf(!s.isBlank())
                onInputChanged(s.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) = Unit
        })
        // A search runs only on the keyboard's search action with non-blank text, and then the bar
        // enters loading. Returning true marks every editor action as handled, so the default
        // editor handling never runs.
        findViewById<EditText>(R.id.foodName).setOnEditorActionListener { v, actionId, keyEvent ->
            if (findViewById<EditText>(R.id.foodName).text.toString().isNotBlank() && actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchFoodClicked(findViewById<EditText>(R.id.foodName).text.toString())
                setLoading(true)
            }
            true
        }
        findViewById<ImageView>(R.id.btClear).setOnClickListener {
            // Empty text still goes through the watcher, so the buttons swap back and
            // onInputChanged receives an empty string. clearInput has the same effect.
            findViewById<EditText>(R.id.foodName).setText("")
        }
        findViewById<ImageView>(R.id.btScanBarcode).setOnClickListener {
            onScanBarcodeClicked()
        }
    }
}
