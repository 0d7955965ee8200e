// Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which is not served here.
// MediaSource tells where a picked image came from.
package pl.aprilapps.easyphotopicker

enum class MediaSource {
    CAMERA_IMAGE,
    GALLERY
}
