package com.brarora.mvpkit.core.util.tools

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.annotation.StringRes
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.getkeepsafe.taptargetview.TapTarget

/**
 * A spotlight on [target] with a title and a description.
 */
fun getSpotlightHighlight(target: View, @StringRes title: Int, @StringRes descriptionText: Int): TapTarget =
    TapTarget.forView(target, BaseApplication.getString(title), BaseApplication.getString(descriptionText))

/**
 * A spotlight on no view: the text is shown around the middle of the screen and no target circle
 * is drawn.
 */
fun getSpotlightForScreen(@StringRes title: Int, @StringRes descriptionText: Int): TapTarget {
    val metrics = Resources.getSystem().displayMetrics
    val centreX = metrics.widthPixels / 2
    val centreY = metrics.heightPixels / 2
    return TapTarget.forBounds(
        Rect(centreX, centreY, centreX, centreY),
        BaseApplication.getString(title),
        BaseApplication.getString(descriptionText)
    ).transparentTarget(true)
}
