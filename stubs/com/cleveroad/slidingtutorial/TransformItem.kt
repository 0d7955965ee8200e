// Stand-in for SlidingTutorial (com.cleveroad.slidingtutorial): the served build is made on the old
// support library, which this androidx build can't use.
// TransformItem names a view of a page that shifts by shiftCoefficient of the page width, in its
// direction, while its page is swiped.
package com.cleveroad.slidingtutorial

class TransformItem private constructor(
    val viewResId: Int,
    val direction: Direction,
    val shiftCoefficient: Float
) {
    companion object {
        @JvmStatic
        fun create(viewResId: Int, direction: Direction, shiftCoefficient: Float) =
            TransformItem(viewResId, direction, shiftCoefficient)
    }
}
