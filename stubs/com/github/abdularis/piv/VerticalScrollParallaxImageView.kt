// Stand-in for ParallaxImageView (com.github.abdularis.piv), which is not served here.
// VerticalScrollParallaxImageView is a plain ImageView here: the image does not shift while the
// screen scrolls.
package com.github.abdularis.piv

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class VerticalScrollParallaxImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
