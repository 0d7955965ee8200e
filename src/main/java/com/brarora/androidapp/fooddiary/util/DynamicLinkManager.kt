package com.brarora.androidapp.fooddiary.util

import android.content.Intent
import android.net.Uri
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.mvpkit.core.presentation.base.BaseApplication

/**
 * App links carry their data as query parameters, e.g. "type=shared_story&uuid=<story uuid>".
 * The dynamic-link service is shut down, so links are built here and read from the intent that
 * opened the app.
 */
object DynamicLinkManager {

    /**
     * The link itself, so its holder has the same form a link service handed out.
     */
    class ShareLink(val shortLink: Uri)

    /**
     * Calls back with the link the app was opened with (the intent's data), or null.
     */
    fun parseLink(intent: Intent, onLinkParsed: (Uri?) -> Unit) {
        onLinkParsed(intent.data)
    }

    fun extractQueryParameters(link: Uri): Map<String, String> =
        link.queryParameterNames.associateWith { link.getQueryParameter(it).orEmpty() }

    /**
     * A link to the story: the app's store page with type=shared_story and the story's uuid, which
     * the splash screen reads when the app is opened with this link.
     */
    fun generateStoryLink(story: PublishedStory, onLinkGenerated: (ShareLink) -> Unit) {
        val link = Uri.parse("https://play.google.com/store/apps/details").buildUpon()
            .appendQueryParameter("id", BaseApplication.getAppContext().packageName)
            .appendQueryParameter("type", "shared_story")
            .appendQueryParameter("uuid", story.uuid)
            .build()
        onLinkGenerated(ShareLink(link))
    }
}
