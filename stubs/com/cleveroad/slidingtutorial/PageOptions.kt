// Stand-in for SlidingTutorial (com.cleveroad.slidingtutorial): the served build is made on the old
// support library, which this androidx build can't use.
// PageOptions is one tutorial page: its layout, its position and the views that shift.
package com.cleveroad.slidingtutorial

class PageOptions private constructor(
    val pageLayoutResId: Int,
    val position: Int,
    val transformItems: Array<out TransformItem>
) {
    companion object {
        @JvmStatic
        fun create(pageLayoutResId: Int, position: Int, vararg transformItems: TransformItem) =
            PageOptions(pageLayoutResId, position, transformItems)
    }
}
