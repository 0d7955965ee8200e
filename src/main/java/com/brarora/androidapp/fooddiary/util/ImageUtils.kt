package com.brarora.androidapp.fooddiary.util

import android.graphics.Bitmap
import kotlin.math.min

object ImageUtils {

    /**
     * Scales the bitmap to fit within maxWidth x maxHeight, keeping its aspect ratio; a bitmap that
     * already fits is returned as it is. A 1200x800 image with 600x600 gives 600x400.
     */
    fun resizeBitmapMaintainAspectRatio(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) return bitmap
        val scale = min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }
}
