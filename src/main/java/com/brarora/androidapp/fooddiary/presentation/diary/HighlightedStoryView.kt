/*
 * Shows one published story as a tappable card with its image and title, and shows that card only
 * once the onboarding spotlight flow has been completed. Visibility is decided once, when the view
 * is constructed. setup later fills in the content for a given story and attaches the click
 * handler. A click forwards that story to the onClick callback.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.presentation.onboarding.CoreLoopSpotlightController
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.setVisibleIf
import com.lb.auto_fit_textview.AutoResizeTextView

class HighlightedStoryView(context: Context?, attrs: AttributeSet?) :
        LinearLayout(context, attrs) {

    /**
     * Read at click time rather than captured in setup, so it may be assigned before or after
     * setup.
     */
    var onClick: ((PublishedStory) -> Unit)? = null

    init {
        inflate(context, R.layout.view_highlighted_story, this)
        val root = findViewById<CardView>(R.id.root)
        // Checked only at construction, so completing the flow later does not reveal an already
        // created card; setup never changes visibility.
        if (CoreLoopSpotlightController.wasFlowCompleted()) {
            root.setVisibleIf(true)
        } else {
            root.setVisibleIf(false)
        }
    }

    fun setup(story: PublishedStory) {
        Glide.with(context)
                .load(story.image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<ImageView>(R.id.storyImage))

        findViewById<AutoResizeTextView>(R.id.storyTitle).text = story.title
        val root = findViewById<CardView>(R.id.root)
        // The image loads asynchronously with a cross-fade, so the title and click handling are
        // ready before the picture appears.
        addSmallBounce(root)

        // Each setup call replaces the previous listener, so a reused view reports only the latest
        // story.
        root.setOnClickListener {
            onClick?.invoke(story)
        }
    }
}
