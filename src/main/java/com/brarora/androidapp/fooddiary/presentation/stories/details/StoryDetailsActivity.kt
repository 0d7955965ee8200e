/*
 * Shows one published story taken from the launching intent: it loads the cover and author images,
 * splits the text at the "<c>" marker into a plain lead paragraph and a markdown body, and lists
 * the story's comments. `setup` must assign `viewModel` before anything touches `commentsAdapter`,
 * because the lazy adapter reads it. Comment and admin streams are disposed on pause. Posting,
 * deleting and view tracking are disposed on destroy. Sharing builds a dynamic link, and reaching
 * the bottom of the scroll view asks for a rating.
 */
package com.brarora.androidapp.fooddiary.presentation.stories.details

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.app.ShareCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.social.domain.model.Comment
import com.brarora.mvpkit.social.presentation.SimpleCommentsAdapter
import kotlinx.android.synthetic.main.activity_story_details.*

class StoryDetailsActivity :
    MoodBitesActivity(R.layout.activity_story_details) {
    lateinit var viewModel: StoryDetailsViewModel
    val analyticsManager: AnalyticsManager = AnalyticsManager.default

    // The first access fixes the user id and admin flag for the life of the activity.
    private val commentsAdapter by lazy {
        SimpleCommentsAdapter(
            viewModel.currentUserUuid,
            viewModel.isUserAdmin(),
            ::onCommentDeleted
        )
    }

    override fun setup() {
        viewModel = ViewModelProvider(this).get(StoryDetailsViewModel::class.java)
        analyticsManager.logStoryOpened(story.title)
        // Records the view; the result is ignored, and the subscription is kept only so it can be
        // disposed.
        val observer = viewModel.viewStory(story.uuid).subscribe()
        disposeOnDestroy(observer)
    }

    override fun setupViews() {
        // For "Intro<c>Body", isDropCap is true and the split gives ["Intro", "Body"]. Text
        // without the marker gives a single-element list holding the whole text.
        val isDropCap = story.content.contains("<c>")
        val separatedStoryContent = story.content.split("<c>")
        addBounce(btShare, btShareFooter)

        Glide.with(this@StoryDetailsActivity).load(story.image)
            .error(R.color.transparent).apply(RequestOptions().centerCrop())
            .transition(DrawableTransitionOptions.withCrossFade()).into(ivImage)
        Glide.with(this@StoryDetailsActivity).load(story.authorImage).apply(RequestOptions().circleCrop())
            .transition(DrawableTransitionOptions.withCrossFade()).into(ivAuthorIcon)

        rvComments.adapter = commentsAdapter
        rvComments.layoutManager = LinearLayoutManager(this@StoryDetailsActivity, RecyclerView.VERTICAL, false)

        story.pollId?.let { pollId ->
            poll.setup(pollId, viewModel.currentUserUuid)
        }

        tvAuthorName.text = story.author
        tvTitle.text = story.title

        // content
        if (isDropCap) {
            // Only the text before the first marker goes into the plain text view.
            val firstPartContent = separatedStoryContent[0]
            tvContent.visibility = View.VISIBLE
            tvContent.text = firstPartContent
        } else {
            tvContent.visibility = View.GONE
        }

        // markdown part of the content
        if (isDropCap && separatedStoryContent.size <= 1) {
            tvMarkdown.visibility = View.GONE
        } else {
            // Everything after the first marker is joined with no separator, so "A<c>B<c>C"
            // becomes the markdown "BC". Without a marker, the whole content becomes markdown.
            // Each "<br>" becomes a newline before parsing.
            val parsedContent = separatedStoryContent
                .subList(if (isDropCap) 1 else 0, separatedStoryContent.size)
                .joinToString("")
                .replace("<br>", "\n")
            tvMarkdown.visibility = View.VISIBLE
            viewModel.getMarkwon(this).setMarkdown(tvMarkdown, parsedContent)
        }
    }

    override fun attachObservers() {
        // Each admin emission starts another view-count subscription. Every one is registered for
        // disposal on pause, together with this outer one.
        val admin = viewModel.isAdmin().subscribe { isAdmin ->
            engagementStats.setVisibleIf(isAdmin)
            val observer = viewModel.getViewCount(story.uuid).subscribe { count ->
                tvViews.text = count.toString()
            }
            disposeOnPause(observer)
        }
        disposeOnPause(admin)

        val disposable = viewModel.getComments(story.uuid).subscribe { comments ->
            commentsAdapter.setData(story, comments)
        }
        disposeOnPause(disposable)
    }

    override fun attachListeners() {
        // Reads the story once. The getter parses the intent extra on every access.
        val story = story
        listOf(btShare, btShareFooter).forEach { view ->
            view.setOnClickListener {
                // Both share controls stay disabled until the link callback runs, so repeated taps
                // cannot start overlapping link requests.
                btShare.isEnabled = false
                pbShare.visibility = View.VISIBLE
                ivShare.visibility = View.GONE
                btShareFooter.isEnabled = false
                btShareFooter.setTextColor(getColor(R.color.dividerColor))

                debounce {
                    viewModel.generateDynamicLink(story) { shortDynamicLink ->
                        btShare.isEnabled = true
                        pbShare.visibility = View.GONE
                        ivShare.visibility = View.VISIBLE
                        btShareFooter.isEnabled = true
                        btShareFooter.setTextColor(getColor(R.color.toolbar_blue))
                        analyticsManager.logStoryShared(story.title)
                        shareStory(story, shortDynamicLink.shortLink.toString())
                    }
                }
            }
        }

        commentBar.setPostListener { commentText ->
            val disposable = viewModel.postComment(story.uuid, commentText).subscribe { comment ->
                commentBar.setFinishedLoading()
                commentsAdapter.addComment(comment)
            }
            disposeOnDestroy(disposable)
        }

        // Ask for a rating once the reader has scrolled to the very bottom
        scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
            val view = scrollView.getChildAt(scrollView.childCount - 1)
            // The value is zero only when the last child's bottom lines up with the viewport
            // bottom. For example, a child of height 3000, a view of height 1000 and scrollY 2000
            // give 0, so the rating request can run each time the bottom is reached exactly.
            val diff = view.height - scrollView.height - scrollY
            if (diff == 0) {
                requestRating()
            }
        })
    }

    fun onCommentDeleted(comment: Comment) {
        val disposable = viewModel.deleteComment(story.uuid, comment.uuid).subscribe()
        disposeOnDestroy(disposable)
    }

    companion object {
        private const val EXTRA_STORY = "story-extra"

        /**
         * The story is passed as a parcelable extra. Without a context argument, the application
         * context is used.
         */
        fun newInstance(story: PublishedStory, context: Context = BaseApplication.appContext): Intent =
            Intent(context, StoryDetailsActivity::class.java).apply {
                putExtra(EXTRA_STORY, story)
            }
    }

    fun shareStory(story: PublishedStory, shortLink: String) {
        ShareCompat.IntentBuilder.from(this)
                .setType("text/plain")
                .setChooserTitle(getString(R.string.share_story))
                .setText(story.title
                        + "\n"
                        + getString(R.string.read_story_here)
                        + "\n"
                        + shortLink)
                .startChooser()
    }

    // The `!!` throws if the activity was started without the extra, for example when it was not
    // built through `newInstance`.
    private val story: PublishedStory
        get() = intent.getParcelableExtra(EXTRA_STORY)!!
}
