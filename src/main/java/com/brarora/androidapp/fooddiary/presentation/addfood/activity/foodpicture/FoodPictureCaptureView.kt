/*
 * A compound view that lets the user attach one food photo. Tapping the add button passes a
 * paywall check, then a dialog offers camera or gallery through the EasyImage picker. The host
 * must pass its activity result to handlePhotoPickerResult, which saves the first picked file
 * through the view model and then previews it. The view model holds the current path, which
 * getPhotoPath reads. setImage shows an existing path, and the clear button resets both the path
 * and the visibility of the view's children.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.foodpicture

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.usecase.photo.ChoosePhotoUsecase
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.analytics.Screen
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.getActivity
import com.brarora.mvpkit.core.util.tools.getFragmentManager

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import kotlinx.android.synthetic.main.view_food_picture_capture.view.*

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage
import pl.aprilapps.easyphotopicker.MediaFile
import pl.aprilapps.easyphotopicker.MediaSource

class FoodPictureCaptureView(context: Context,
                             attrs: AttributeSet) : LinearLayout(context, attrs) {

    companion object {
        /**
         * Folder name given to EasyImage for the pictures it stores.
         */
        private const val PicturesFolderName = "Food Pictures"
    }

    /**
     * Holds pending save subscriptions so they can be dropped when the view goes away, which stops
     * callbacks into a view that is no longer shown.
     */
    private val disposable = CompositeDisposable()

    private val viewModel = FoodPictureCaptureViewModel()
    private val choosePhotoUseCase = ChoosePhotoUsecase()
    /**
     * Built on the application context. It does not copy images to the public gallery and allows
     * one image per pick.
     */
    internal val photoManager = EasyImage.Builder(BaseApplication.appContext)
            .setCopyImagesToPublicGalleryFolder(false)
            .setFolderName(PicturesFolderName)
            .allowMultiple(false)
            .build()

    init {
        // Inflation must come before setupViews and attachListeners, because the synthetic
        // references such as btAddPhoto point at children of this layout.
        LinearLayout.inflate(context, R.layout.view_food_picture_capture, this)
        setupViews()
        attachListeners()
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        // Runs whenever any child is removed. clear() disposes pending saves but leaves the
        // container usable for later ones.
        disposable.clear()
    }

    override fun onDetachedFromWindow() {
        disposable.clear()
        super.onDetachedFromWindow()
    }

    fun getPhotoPath(): String? {
        return this.viewModel.getPhotoPath()
    }

    fun setImage(path: String) {
        showPicture(path)
        // Unlike a picked image, this path is shown and stored as given, with no local copy made.
        this.viewModel.setPhotoPath(path)
    }

    fun handlePhotoPickerResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Throws if the view's context has no activity behind it.
        val activity = context.getActivity()!!
        photoManager.handleActivityResult(requestCode, resultCode, data, activity, object : DefaultCallback() {
            override fun onMediaFilesPicked(imageFiles: Array<out MediaFile>, source: MediaSource) {
                // Only the first picked file is used, and an empty array does nothing.
                imageFiles.firstOrNull()?.let {
                    // The view model stores the saved path before showPicture runs. On error only
                    // a banner appears, and any earlier photo stays.
                    this@FoodPictureCaptureView.disposable.add(viewModel.saveImageToLocal(it)
                            .subscribe({
                                showPicture(it)
                            }, {
                                Alerts.showErrorBanner(activity)
                            }))
                }
            }
        })
    }

    private fun showPicture(picturePath: String) {
        Glide.with(context)
                .load(File(picturePath))
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(this.ivPhotoPreview)
        this.btAddPhoto.visibility = View.GONE

        // The preview, dim overlay and clear button appear together, and onClearPhotoClick hides
        // the same three.
        listOf(btClearPhoto, ivPhotoDim, ivPhotoPreview).forEach {
            it.visibility = View.VISIBLE
        }
    }

    private fun setupViews() {
        addBounce(btAddPhoto, btClearPhoto)
    }

    private fun attachListeners() {
        btAddPhoto.setOnClickListener { onAddPhotoClick(it) }
        btClearPhoto.setOnClickListener { onClearPhotoClick(it) }
    }

    private fun showAddFoodPhotoOptions() {
        AnalyticsManager.default.logButtonTap(Screen.AddFood, "addFoodPhoto")

        val context = this.context
        val activity = context.getActivity()!!
        val fragmentManager = context.getFragmentManager()!!

        // The first callback does nothing. The others open the camera and the gallery, whose
        // results come back through handlePhotoPickerResult.
        choosePhotoUseCase.showPhotoDialog(activity, fragmentManager, {}, {
            photoManager.openCameraForImage(activity)
        }, {
            photoManager.openGallery(activity)
        })
    }

    private fun onAddPhotoClick(view: View) {
        // The photo options are reached only through this paywall callback, under the key
        // "addFoodPhoto".
        PayWallUtils.payWall("addFoodPhoto") {
            showAddFoodPhotoOptions()
        }
    }

    private fun onClearPhotoClick(view: View) {
        // Only the stored path is reset, and the saved file is left in place.
        viewModel.clearPhotoPath()
        this.btAddPhoto.visibility = View.VISIBLE

        listOf(btClearPhoto, ivPhotoDim, ivPhotoPreview).forEach {
            it.visibility = View.GONE
        }
    }
}
