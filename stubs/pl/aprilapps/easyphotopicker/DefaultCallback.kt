// Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which is not served here.
// DefaultCallback receives the images picked through EasyImage.handleActivityResult.
package pl.aprilapps.easyphotopicker

abstract class DefaultCallback {

    abstract fun onMediaFilesPicked(imageFiles: Array<out MediaFile>, source: MediaSource)

    /**
     * Called when a picked image could not be copied; nothing happens by default.
     */
    open fun onImagePickerError(error: Throwable, source: MediaSource) {}
}
