/*
 * Shows a bottom-sheet menu of photo sources and passes the user's choice to the caller's
 * callbacks. Picking the camera entry first asks for the CAMERA permission through Dexter, so
 * onTakePhoto runs only after the permission is granted and onPermissionDenied runs when it is
 * refused. The gallery entry calls onChooseFromGallery straight away, with no permission check.
 * Nothing is returned: every result arrives later through the three lambdas, called from the sheet
 * and permission listeners.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.photo

import android.Manifest
import android.app.Activity
import android.view.MenuItem

import androidx.fragment.app.FragmentManager

import com.brarora.androidapp.fooddiary.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.kennyc.bottomsheet.BottomSheetListener
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment

class ChoosePhotoUsecase {

    fun showPhotoDialog(
            activity: Activity,
            fragmentManager: FragmentManager,
            onPermissionDenied: () -> Unit,
            onTakePhoto: () -> Unit,
            onChooseFromGallery: () -> Unit
    ) {
        // The menu resource supplies the item ids matched below, and a selected id other than
        // takePhoto or chooseFromGallery does nothing.
        BottomSheetMenuDialogFragment.Builder(activity)
                .setSheet(R.menu.menu_change_profile_picture)
                .setTitle(activity.getString(R.string.choose_photo))
                .setListener(object : BottomSheetListener {
                    override fun onSheetShown(bottomSheet: BottomSheetMenuDialogFragment, payload: Any?) {}
                    override fun onSheetItemSelected(bottomSheet: BottomSheetMenuDialogFragment, item: MenuItem, payload: Any?) {
                        when(item.itemId) {
                            R.id.takePhoto -> {
                                Dexter.withActivity(activity)
                                        .withPermission(Manifest.permission.CAMERA)
                                        .withListener(object : PermissionListener {
                                            override fun onPermissionGranted(response: PermissionGrantedResponse?) { onTakePhoto() }
                                            override fun onPermissionDenied(response: PermissionDeniedResponse?) { onPermissionDenied() }
                                            // Continuing the request instead of showing a custom
                                            // rationale lets the permission request go on, so one
                                            // of the two callbacks above runs.
                                            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) { token?.continuePermissionRequest() }
                                        }).check()
                            }
                            R.id.chooseFromGallery -> {
                                onChooseFromGallery()
                            }
                        }
                    }
                    // Closing the sheet without picking an item calls none of the callbacks.
                    override fun onSheetDismissed(bottomSheet: BottomSheetMenuDialogFragment, payload: Any?, dismissEvent: Int) {}
                })
                .show(fragmentManager)
    }
}
