package com.brarora.androidapp.fooddiary

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContextWrapper
import java.time.Duration

/** Runs the main looper in 50 ms steps (delayed work and other threads included) until [until] holds, for at most ~20 s. */
fun idleInSteps(until: () -> Boolean = { true }) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (until()) return
        Thread.sleep(5)
    }
}

private var lastTap = 0L

/**
 * A user's tap, outside the shared 500 ms debounce window of the previous one. The window's last time outlives a
 * test while the clock restarts with each, so taps keep moving the clock past every earlier tap.
 */
fun click(view: View) {
    lastTap = maxOf(SystemClock.uptimeMillis(), lastTap) + 1000
    SystemClock.setCurrentTimeMillis(lastTap)
    view.performClick()
    idleInSteps()
}

/** Every text shown under [view]. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> view.children.flatMap { texts(it).asSequence() }.toList()
    else -> emptyList()
}

/** The first view under [view] showing [text]. */
fun withText(view: View, text: String): View? = if (view is TextView && view.text.toString() == text) view
    else (view as? ViewGroup)?.children?.mapNotNull { withText(it, text) }?.firstOrNull()

/** The row at [position] of a list, after laying the list out. */
fun RecyclerView.row(position: Int): View {
    measure(0, 0); layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The next started activity of class [cls] (others, such as the aggressive paywall of the main screen, are passed over). */
fun ShadowContextWrapper.started(cls: Class<*>): Intent =
    generateSequence { nextStartedActivity }.first { it.component?.className == cls.name }
