package com.brarora.androidapp.fooddiary

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The start: Robolectric is the host. Boots the manifest's Application, starts its LAUNCHER activity the way a
 * launcher would, idles the main looper so the routing runs, and prints the activity reached and its view tree.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
        val cls = try {
            Class.forName(info.name).asSubclass(Activity::class.java)
        } catch (e: ClassNotFoundException) {
            println("application=${app.javaClass.name} launcher=${info.name}: the launcher class is not compiled yet")
            return
        }
        val launcher = Robolectric.buildActivity(cls, main.setClassName(app, info.name)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        var reached: Activity = launcher
        // follow the activities the launcher (and each one after it) starts
        while (true) {
            val next = shadowOf(reached).nextStartedActivity ?: break
            val nextCls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            reached = Robolectric.buildActivity(nextCls, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
        }
        println("application=${app.javaClass.name} launcher=${cls.name} reached=${reached.javaClass.name}")
        dump(reached.window.decorView, "")
    }

    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${v.javaClass.simpleName} $id$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}

/** Plain main (no surefire): mvn -q test-compile exec:exec@run-app */
object AppMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(LaunchApp::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
