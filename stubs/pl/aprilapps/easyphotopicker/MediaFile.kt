// Stand-in for EasyImage (pl.aprilapps.easyphotopicker), which is not served here.
// MediaFile is a picked image, copied to a file the app can read.
package pl.aprilapps.easyphotopicker

import java.io.File

class MediaFile(val file: File)
