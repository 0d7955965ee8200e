// Stand-in for SlidingTutorial (com.cleveroad.slidingtutorial): the served build is made on the old
// support library, which this androidx build can't use.
// TutorialSupportFragment pages through the layouts the page provider gives, in a ViewPager
// whose background blends from one page colour to the next; the named views of a page shift
// while it is swiped. A Skip button calls the skip listener. With auto remove, an empty page
// follows the last one, and swiping to it removes the fragment.
package com.cleveroad.slidingtutorial

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class TutorialSupportFragment : Fragment() {

    private var options: TutorialOptions? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Options are not kept across a re-creation; the host adds a new tutorial then.
        val options = options ?: return null
        val context = requireContext()
        val pagesCount = options.pagesCount
        val root = FrameLayout(context)

        fun colorAt(position: Int) = options.pagesColors.getOrElse(position) { Color.TRANSPARENT }

        val pager = ViewPager(context).apply {
            id = View.generateViewId()
            adapter = object : PagerAdapter() {
                override fun getCount() = if (options.useAutoRemoveTutorialFragment) pagesCount + 1 else pagesCount

                override fun isViewFromObject(view: View, item: Any) = view === item

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val page = if (position < pagesCount) {
                        val pageOptions = options.pageProvider.provide(position)
                        inflater.inflate(pageOptions.pageLayoutResId, container, false).apply { tag = pageOptions }
                    } else {
                        View(container.context)
                    }
                    container.addView(page)
                    return page
                }

                override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                    container.removeView(item as View)
                }
            }
            setPageTransformer(false) { page, position ->
                (page.tag as? PageOptions)?.transformItems?.forEach { item ->
                    val sign = if (item.direction == Direction.LEFT_TO_RIGHT) 1 else -1
                    page.findViewById<View>(item.viewResId)?.translationX = sign * position * page.width * item.shiftCoefficient
                }
            }
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    root.setBackgroundColor(ArgbEvaluator().evaluate(positionOffset, colorAt(position), colorAt(position + 1)) as Int)
                }

                override fun onPageSelected(position: Int) {
                    if (position == pagesCount) {
                        parentFragmentManager.beginTransaction().remove(this@TutorialSupportFragment).commit()
                    }
                }
            })
        }
        root.setBackgroundColor(colorAt(0))
        root.addView(pager)

        root.addView(TextView(context).apply {
            text = "Skip"
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val padding = dp(context, 16)
            setPadding(padding, padding, padding, padding)
            setOnClickListener { options.onSkipClickListener?.onClick(it) }
        }, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.START
        ))
        return root
    }

    private fun dp(context: Context, value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()

    companion object {
        @JvmStatic
        fun newTutorialOptionsBuilder(context: Context) = TutorialOptions.Builder()

        @JvmStatic
        fun newInstance(options: TutorialOptions) = TutorialSupportFragment().apply { this.options = options }
    }
}
