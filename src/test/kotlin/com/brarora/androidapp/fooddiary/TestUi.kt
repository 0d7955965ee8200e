package com.brarora.androidapp.fooddiary

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Runs the main looper in 50 ms steps (delayed work and other threads included) until [until] holds, for at most ~20 s. */
fun idle(until: () -> Boolean = { true }) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (until()) return
        Thread.sleep(5)
    }
}

/** A user's tap, outside the shared 500 ms debounce window of the previous one. */
fun click(view: View) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
    idle()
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
