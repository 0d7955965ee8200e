// Stand-in for AutoFitTextView (com.lb.auto_fit_textview), which is not served here.
// AutoResizeTextView is a TextView whose text shrinks to fit its bounds. It uses the platform's
// uniform auto-size, which needs fixed bounds, so a view that wraps its content keeps its size.
package com.lb.auto_fit_textview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setLayoutParams(params: ViewGroup.LayoutParams) {
        super.setLayoutParams(params)
        val fixed = params.width != ViewGroup.LayoutParams.WRAP_CONTENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            this,
            if (fixed) TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM else TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE
        )
    }
}
