// Stand-in for SlidingTutorial (com.cleveroad.slidingtutorial): the served build is made on the old
// support library, which this androidx build can't use.
// TutorialOptions holds what the tutorial shows: the page count, the page background colours,
// the page provider, the skip listener, and whether the tutorial removes itself once swiped past
// its last page. Infinite scrolling is not offered: the flag is kept only.
package com.cleveroad.slidingtutorial

import android.view.View

class TutorialOptions private constructor(
    val pagesCount: Int,
    val pagesColors: IntArray,
    val pageProvider: TutorialPageOptionsProvider,
    val onSkipClickListener: View.OnClickListener?,
    val useAutoRemoveTutorialFragment: Boolean
) {

    class Builder internal constructor() {
        private var pagesCount = 0
        private var pagesColors = IntArray(0)
        private var pageProvider: TutorialPageOptionsProvider? = null
        private var onSkipClickListener: View.OnClickListener? = null
        private var useAutoRemoveTutorialFragment = false
        private var useInfiniteScroll = false

        fun setUseAutoRemoveTutorialFragment(use: Boolean) = apply { useAutoRemoveTutorialFragment = use }

        fun setUseInfiniteScroll(use: Boolean) = apply { useInfiniteScroll = use }

        fun setPagesColors(colors: IntArray) = apply { pagesColors = colors }

        fun setPagesCount(count: Int) = apply { pagesCount = count }

        fun setOnSkipClickListener(listener: View.OnClickListener) = apply { onSkipClickListener = listener }

        fun setTutorialPageProvider(provider: TutorialPageOptionsProvider) = apply { pageProvider = provider }

        fun build() = TutorialOptions(pagesCount, pagesColors, pageProvider!!, onSkipClickListener, useAutoRemoveTutorialFragment)
    }
}
