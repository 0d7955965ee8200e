/*
 * Keeps the path of the attached food photo and saves picked images locally. The path is set by a
 * successful save or by setPhotoPath, and clearPhotoPath resets it to null.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.foodpicture

import com.brarora.androidapp.fooddiary.domain.usecase.photo.SavePhotoLocallyUsecase
import com.brarora.androidapp.fooddiary.util.RxUtils

import io.reactivex.Single

import pl.aprilapps.easyphotopicker.MediaFile

class FoodPictureCaptureViewModel constructor(
        private val savePhotoLocallyUsecase: SavePhotoLocallyUsecase = SavePhotoLocallyUsecase()
) {

    private var photoPath: String? = null

    fun getPhotoPath(): String? {
        return photoPath
    }

    fun saveImageToLocal(file: MediaFile): Single<String> {
        // The path is recorded in doOnSuccess, so it changes only once the returned Single is
        // subscribed and succeeds.
        return RxUtils.defaultSchedulers(
                savePhotoLocallyUsecase
                        .invoke(file)
                        .doOnSuccess { path ->
                            photoPath = path
                        }
        )
    }

    fun setPhotoPath(path: String) {
        photoPath = path
    }

    fun clearPhotoPath() {
        photoPath = null
    }
}
