/*
 * Puts the three image sources the UI uses, a cached URL string, a local file and a drawable
 * resource ID, behind one get() call. from() picks the wrapper by the runtime type of its
 * argument, and a null argument gives null instead of a wrapper.
 */
package com.brarora.androidapp.fooddiary.domain.model

import android.graphics.drawable.BitmapDrawable

import androidx.core.graphics.drawable.toBitmap

import com.brarora.mvpkit.core.presentation.base.BaseApplication

import java.io.File

interface ImageResource {
    class CachedString(private val url: String) : ImageResource {
        override fun get(): String {
            return url
        }
    }

    class FileRes(private val file: File) : ImageResource {
        override fun get(): File {
            return file
        }
    }

    class IconRes(private val iconRes: Int) : ImageResource {
        override fun get(): BitmapDrawable {
            // The drawable is rasterised to a fixed 256 by 256 bitmap whatever its intrinsic size,
            // then wrapped with the app's Resources so the BitmapDrawable takes their display
            // density.
            val drawable = BaseApplication.getDrawable(iconRes)!!
            val bitmap = drawable.toBitmap(width = 256, height = 256)

            return BitmapDrawable(BaseApplication.getAppContext().resources, bitmap)
        }
    }

    fun get(): Any?

    companion object {
        fun from(any: Any?): ImageResource? {
            return when (any) {
                is String -> CachedString(any)
                is Int -> IconRes(any)
                is File -> FileRes(any)
                null -> null
                else -> TODO("Not Implemented")
            }
        }
    }
}
