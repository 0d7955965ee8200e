/*
 * Copies a picked photo into the app's private foodPhotos directory as a downscaled JPEG and emits
 * the new file's absolute path through a Single. The work sits inside Single.create, so it starts
 * only when the Single is subscribed and runs on whatever scheduler the caller chooses.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.photo

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.brarora.androidapp.fooddiary.util.ImageUtils
import com.facebook.FacebookSdk

import io.reactivex.Single

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import pl.aprilapps.easyphotopicker.MediaFile

class SavePhotoLocallyUsecase {

    operator fun invoke(mediaFile: MediaFile): Single<String> {
        return Single.create { emitter ->
            val selectedImage = BitmapFactory.decodeFile(mediaFile.file.absolutePath)
            // Both 600 values bound the stored image's size, so large camera photos are not saved
            // at full resolution.
            val resizedBitmap = ImageUtils.resizeBitmapMaintainAspectRatio(selectedImage, 600, 600)

            // Save image to device
            val cw = ContextWrapper(FacebookSdk.getApplicationContext())
            val directory = cw.getDir("foodPhotos", Context.MODE_PRIVATE)
            // A random UUID file name keeps each saved photo from overwriting an earlier one.
            val file = File(directory, UUID.randomUUID().toString() + ".jpg")
            var stream: FileOutputStream? = null
            try {
                stream = FileOutputStream(file)
                // Quality 100 is the highest JPEG quality, so file size is reduced only by the
                // resize above.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            } catch (e: Exception) {
                emitter.onError(e)
            } finally {
                try {
                    stream?.close()
                } catch (e: IOException) {
                    emitter.onError(e)
                }
            }
            emitter.onSuccess(file.absolutePath)
        }
    }

}
