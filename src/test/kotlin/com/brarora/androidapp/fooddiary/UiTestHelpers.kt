package com.brarora.androidapp.fooddiary

import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Idles the main looper (letting work on other schedulers and their timers finish) until [what] gives a value. */
fun <T> waitFor(what: () -> T?): T {
    repeat(300) {
        idle()
        runCatching(what).getOrNull()?.let { return it }
        Thread.sleep(10)
    }
    return what()!!
}

/**
 * Lets the shared 500 ms debounce window of mvpkit pass, also after an earlier test (whose clock ran on from the
 * same start) left its last time ahead of this test's clock.
 */
fun nextDebounceWindow() {
    val last = (Class.forName("com.brarora.mvpkit.core.util.tools.UtilsKt").getDeclaredField("lastDebounceTimes")
        .apply { isAccessible = true }.get(null) as Map<*, *>).values.maxOfOrNull { it as Long }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(maxOf(500L, (last ?: 0L) + 500 - SystemClock.elapsedRealtime())))
}

/** The activity [action] starts; those started before it (such as the main shell's trial offer) are passed over. */
fun startedBy(action: () -> Unit): Intent {
    val started = shadowOf(RuntimeEnvironment.getApplication())
    while (started.nextStartedActivity != null) Unit
    nextDebounceWindow()
    action()
    return waitFor { started.nextStartedActivity }
}

/**
 * SharedPrefsManager holds the app's preferences in a static from the first test's context on, so they outlive a
 * test (a purchase, a saved story count): starts a test with them empty.
 */
fun clearAppPrefs() {
    val prefs = SharedPrefsManager::class.java.getDeclaredField("sharedPrefs\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>
    (prefs.value as SharedPreferences).edit().clear().commit()
}

/** The item views of a list, laid out on a tall screen. */
fun RecyclerView.rows(): List<View> {
    measure(0, 0); layout(0, 0, 1000, 5000)
    return (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
}

/** The texts of the views [id] in a list's rows, once it has some. */
fun RecyclerView.texts(id: Int): List<String> =
    waitFor { rows().mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }.takeIf { it.isNotEmpty() } }
