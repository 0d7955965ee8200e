/*
 * Opens the system chooser to share a text/plain message made of the app name and share-body
 * string resources plus the app's Play Store listing link. Also gives a random delay for the add
 * button.
 */
package com.brarora.androidapp.fooddiary.util

import android.content.Intent
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import java.util.Random

private val random = Random()

fun shareApp() {
    val appName = BaseApplication.getString(R.string.app_name)
    val shareText = "${BaseApplication.getString(R.string.share_app_text_body_base)}\n${"https://play.google.com/store/apps/details?id="}${"com.brarora.androidapp.fooddiary"}"
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TITLE, appName)
        putExtra(Intent.EXTRA_TEXT, shareText)
    }
    val chooserIntent = Intent.createChooser(shareIntent, null)
    BaseApplication.startActivity(chooserIntent)
}

/**
 * nextInt(100) returns 0..99, so the delay ranges from 50 to 149.
 */
fun getAddButtonDelay() = (50 + random.nextInt(100)).toLong()
