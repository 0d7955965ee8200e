// Stand-in for SlidingTutorial (com.cleveroad.slidingtutorial): the served build is made on the old
// support library, which this androidx build can't use.
// TutorialPageOptionsProvider gives the page for each position.
package com.cleveroad.slidingtutorial

interface TutorialPageOptionsProvider {
    fun provide(position: Int): PageOptions
}
