/*
 * Shows the force-update screen from a layout and sends the user to the app's store listing when
 * its update button is tapped. The click runs inside debounce. The store link is built from the
 * running app's own package name, so the same view works under any application id.
 */
package com.brarora.androidapp.fooddiary.presentation.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce

class ForceUpdateView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_force_update, this)

        addBounce(findViewById<TextView>(R.id.btUpdate))

        findViewById<TextView>(R.id.btUpdate).setOnClickListener {
            debounce {
                val packageName = context.packageName
                // Prefer the store app, fall back to the web store page
                try {
                    BaseApplication.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (e: ActivityNotFoundException) {
                    // Reached only when no activity can handle the market scheme, for example on a
                    // device without a store app.
                    BaseApplication.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
        }
    }
}
