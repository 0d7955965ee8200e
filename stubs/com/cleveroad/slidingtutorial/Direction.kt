// Stand-in for SlidingTutorial (com.cleveroad.slidingtutorial): the served build is made on the old
// support library, which this androidx build can't use.
// Direction says which way a page's view shifts while the pages are swiped.
package com.cleveroad.slidingtutorial

enum class Direction {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
