// Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which is not served here.
// EasyImage starts the platform camera (ACTION_IMAGE_CAPTURE) or gallery (ACTION_GET_CONTENT)
// intent and, in handleActivityResult, copies the picked image into a file in the app's cache
// folder named by setFolderName and hands it to the callback. The camera is asked for no output
// file, so it gives back its preview bitmap, which is written as a JPEG. Copies to the public
// gallery are not made.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

class EasyImage private constructor(
    private val context: Context,
    private val folderName: String,
    private val allowMultiple: Boolean
) {

    fun openCameraForImage(activity: Activity) {
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA)
    }

    fun openGallery(activity: Activity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        activity.startActivityForResult(intent, REQUEST_GALLERY)
    }

    /**
     * Results of other requests, and cancelled picks, are ignored.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, callback: DefaultCallback) {
        val source = when (requestCode) {
            REQUEST_CAMERA -> MediaSource.CAMERA_IMAGE
            REQUEST_GALLERY -> MediaSource.GALLERY
            else -> return
        }
        if (resultCode != Activity.RESULT_OK || data == null) return

        try {
            val files = when (source) {
                MediaSource.CAMERA_IMAGE -> listOfNotNull(
                    (data.extras?.get("data") as? Bitmap)?.let { bitmap ->
                        newFile().also { file -> FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) } }
                    }
                )
                MediaSource.GALLERY -> pickedUris(data).map { uri -> copy(activity, uri) }
            }
            callback.onMediaFilesPicked(files.map { MediaFile(it) }.toTypedArray(), source)
        } catch (e: Exception) {
            callback.onImagePickerError(e, source)
        }
    }

    private fun pickedUris(data: Intent): List<Uri> {
        val clip = data.clipData
        return if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data.data)
    }

    private fun copy(activity: Activity, uri: Uri): File {
        val file = newFile()
        activity.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(file).use { input.copyTo(it) }
        }
        return file
    }

    private fun newFile(): File {
        val folder = File(context.cacheDir, folderName)
        folder.mkdirs()
        return File(folder, UUID.randomUUID().toString() + ".jpg")
    }

    class Builder(private val context: Context) {
        private var folderName = "EasyImage"
        private var allowMultiple = false

        /**
         * Kept for callers; the stand-in never writes to the public gallery.
         */
        fun setCopyImagesToPublicGalleryFolder(copy: Boolean): Builder = this

        fun setFolderName(folderName: String): Builder = apply { this.folderName = folderName }

        fun allowMultiple(allowMultiple: Boolean): Builder = apply { this.allowMultiple = allowMultiple }

        fun build(): EasyImage = EasyImage(context.applicationContext, folderName, allowMultiple)
    }

    private companion object {
        const val REQUEST_CAMERA = 34961
        const val REQUEST_GALLERY = 34962
    }
}
