/*
 * Search field with optional hint text that reports every text change to a registered callback and
 * shows a cancel button only while the text is non-blank. The suggestions attribute decides
 * whether hints go to the searchHints view or become a single plain hint on the field.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import kotlinx.android.synthetic.main.view_search_bar.view.*

class SearchBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var onTextChanged: ((String) -> Unit)? = null

    init {
        inflate(context, R.layout.view_search_bar, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchBarView)

        // hint
        val suggestions = typedArray.getTextArray(R.styleable.SearchBarView_suggestions)
        // Two or more suggestions show searchHints; with exactly one, searchHints is hidden and
        // that text becomes the field's hint; with none the hint is empty.
        searchHints.setVisibleIf(suggestions.size >= 2)
        searchHints.setTexts(suggestions.map { it.toString() }.toTypedArray())
        if (suggestions.size == 1) {
            etSearch.setHint(suggestions.first())
        } else {
            etSearch.setHint("")
        }
        typedArray.recycle()

        addBounce(btCancelSearch)

        attachListeners()
    }

    fun setTextChangeListener(listener: (text: String) -> Unit) {
        this.onTextChanged = listener
    }

    private fun attachListeners() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // nothing
            }

            override fun afterTextChanged(s: Editable?) {
                // Hints are collapsed through scaleX rather than visibility, so they vanish while
                // the user types and come back once the text is blank again.
                searchHints.scaleX = if (s.toString().isBlank()) 1f else 0f
                onTextChanged?.invoke(s.toString())
                btCancelSearch.setVisibleIf(!s.toString().isBlank())
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // nothing
            }
        })

        // Clearing the text fires afterTextChanged, which hides this button, restores the hints
        // and passes an empty string to the callback.
        btCancelSearch.setOnClickListener { etSearch.setText("") }
    }
}
