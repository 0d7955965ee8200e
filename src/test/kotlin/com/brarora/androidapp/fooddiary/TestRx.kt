package com.brarora.androidapp.fooddiary

import android.os.Looper
import io.reactivex.observers.TestObserver
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The database and sign-in stand-ins deliver on the main looper, which is the test's own thread: idles it until
 * the observer has finished (work subscribed on other schedulers included), for at most about 5 s.
 */
fun <T> TestObserver<T>.settled(): TestObserver<T> {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (awaitTerminalEvent(10, TimeUnit.MILLISECONDS)) return this
    }
    return this
}

/** The single value of a finished Single, after idling the main looper. */
fun <T> TestObserver<T>.value(): T = settled().assertNoErrors().values().single()
