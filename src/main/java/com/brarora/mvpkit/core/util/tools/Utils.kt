package com.brarora.mvpkit.core.util.tools

import android.content.Context
import android.os.SystemClock
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.SecureRandom

private val lastDebounceTimes = HashMap<Class<*>, Long>()

/**
 * Runs [action] unless the same debounced action (the same call site, so the same control) ran
 * less than [delay] ms ago; such calls are dropped, so a double tap runs once. Each call site has
 * its own window, so a debounced action that another one leads to runs. A clock set back before
 * the last call (a new test) starts a new window.
 */
fun debounce(delay: Long = 500, action: () -> Unit) {
    val now = SystemClock.elapsedRealtime()
    val last = lastDebounceTimes[action.javaClass]
    if (last != null && now - last in 0 until delay) return
    lastDebounceTimes[action.javaClass] = now
    action()
}

/**
 * Runs [action] the first time it is called for [key], and never again for that key. The key is
 * stored as true before the action runs, in the app's shared preferences file, where the app's
 * own gates (CoreLoopSpotlightController through SharedPrefsManager) read the same keys.
 */
fun doOnce(key: String, action: () -> Unit) {
    val prefs = BaseApplication.getAppContext().getSharedPreferences("moodbites-shared-prefs", Context.MODE_PRIVATE)
    if (prefs.getBoolean(key, false)) return
    prefs.edit().putBoolean(key, true).apply()
    action()
}

fun getUTCTime(): Long = System.currentTimeMillis()

private const val KSUID_EPOCH_SECONDS = 1400000000L
private const val BASE62 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
private val random = SecureRandom()

/**
 * A KSUID: 4 bytes of seconds since 2014-05-13 followed by 16 random bytes, written as 27 base-62
 * characters, so ids sort by creation time.
 */
fun getKsuid(): String {
    val payload = ByteArray(16).also { random.nextBytes(it) }
    val bytes = ByteBuffer.allocate(20)
        .putInt((System.currentTimeMillis() / 1000 - KSUID_EPOCH_SECONDS).toInt())
        .put(payload)
        .array()
    var number = BigInteger(1, bytes)
    val base = BigInteger.valueOf(62)
    val text = StringBuilder()
    while (number.signum() > 0) {
        val (quotient, remainder) = number.divideAndRemainder(base)
        text.append(BASE62[remainder.toInt()])
        number = quotient
    }
    return text.reverse().toString().padStart(27, '0')
}
