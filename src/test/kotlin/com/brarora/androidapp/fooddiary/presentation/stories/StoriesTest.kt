/*
 * Exercises the stories tab and the story details screen against data written through
 * FirebaseDatabase in @Before: four stories (one premium, one unpublished, one with a poll) and
 * the poll itself. openStories opens the tab on MainActivity and waits for the list to fill.
 * openStory also taps a row by its title, builds the details activity from the captured intent and
 * waits for its view count. The tests then check listing order, search, paywall gating, content
 * rendering, view recording, admin stats, comments, sharing and poll voting, reading both views
 * and database nodes through node().
 */
package com.brarora.androidapp.fooddiary.presentation.stories

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.presentation.stories.details.StoryDetailsActivity
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.rows
import com.brarora.androidapp.fooddiary.startedBy
import com.brarora.androidapp.fooddiary.node
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.tap
import com.brarora.mvpkit.R as MvpR
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Stories and polls on stories, comments and a poll written here to the local database. */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {

    private lateinit var uid: String
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Every story shares the same author and content; the content has a single character before
     * <c>, so the details test can tell the plain part from the markdown part.
     */
    private fun story(uuid: String, title: String, tags: String, premium: Boolean = false, published: Boolean = true, pollId: String? = null) =
        mapOf("uuid" to uuid, "title" to title, "author" to "Dr. Lee", "authorImage" to "", "image" to "", "tags" to tags,
            "published" to published, "premium" to premium, "content" to "B<c>read **is** fine<br>for most", "pollId" to pollId)

    @Before
    fun storiesAndUser() {
        uid = signIn("Ana")
        // Draft carries the gluten tag but is unpublished, so its absence from both the list and
        // the glu search shows that unpublished stories are left out.
        FirebaseDatabase.getInstance().getReference("stories").setValue(mapOf("count" to 4,
            "story-a" to story("story-a", "Bread and bloating", "gluten,symptoms"),
            "story-b" to story("story-b", "Coffee mornings", "caffeine", premium = true),
            "story-c" to story("story-c", "Draft", "gluten", published = false),
            "story-d" to story("story-d", "Pollen season", "allergies", pollId = "poll-x")))
        FirebaseDatabase.getInstance().getReference("polls/poll-x").setValue(mapOf("uuid" to "poll-x", "name" to "Hay fever?",
            "options" to listOf(mapOf("uuid" to "0", "name" to "Yes"), mapOf("uuid" to "1", "name" to "No"))))
        // Lets the writes settle before any screen reads them.
        idle()
    }

    private fun RecyclerView.titles() = rows().map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    private fun openStory(title: String): StoryDetailsActivity {
        val list = openStories()
        // indexOf gives -1 for a title that is not listed, and rows()[-1] then throws, so callers
        // must pass the title of a published story.
        val intent = startedBy { tap(list.rows()[list.titles().indexOf(title)]) }
        val story = Robolectric.buildActivity(StoryDetailsActivity::class.java, intent).setup().get()
        // its view count read (done for every reader) finishes within the test
        idle { story.findViewById<TextView>(R.id.tvViews).text.isNotEmpty() }
        return story
    }

    private fun openStories(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        tap(main.findViewById(R.id.btStories))
        idle { main.findViewById<RecyclerView>(R.id.rvStories).adapter!!.itemCount > 0 }
        return main.findViewById(R.id.rvStories)
    }

    @Test
    fun storiesTabListsPublishedStoriesNewestFirstAndSearchesFromThreeCharacters() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val badge = main.findViewById<View>(R.id.btStories).findViewById<View>(R.id.ivBadge)
        // The badge is expected to be visible before the tab is first opened and gone afterwards.
        idle { badge.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, badge.visibility)

        tap(main.findViewById(R.id.btStories))
        idle { main.findViewById<RecyclerView>(R.id.rvStories).adapter!!.itemCount > 0 }
        val list = main.findViewById<RecyclerView>(R.id.rvStories)
        assertEquals(View.GONE, badge.visibility)
        // Newest first here is the reverse of the order the stories were written in, and the
        // unpublished Draft is missing.
        assertEquals(listOf("Pollen season", "Coffee mornings", "Bread and bloating"), list.titles())

        val search = main.findViewById<View>(R.id.searchBar).findViewById<EditText>(R.id.etSearch)
        search.setText("gl")
        // Two characters do not filter yet: all three stories stay, including Coffee mornings,
        // whose tag has no gl.
        assertEquals(3, list.titles().size)
        search.setText("glu")
        // From three characters the list narrows: only Bread and bloating, the published story
        // tagged gluten, remains.
        assertEquals(listOf("Bread and bloating"), list.titles())
        search.setText("kale")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noData).visibility)
    }

    @Test
    fun premiumStoriesOpenOnlyForProUsers() {
        val list = openStories()
        val premium = list.titles().indexOf("Coffee mornings")

        // A free user's tap on a premium row starts the paywall instead of the details.
        val paywall = startedBy { tap(list.rows()[premium]) }
        assertEquals(RegularPayWallActivity::class.java.name, paywall.component!!.className)

        // After buying, the same row opens StoryDetailsActivity.
        buy(paywall)
        assertEquals(StoryDetailsActivity::class.java.name, startedBy { tap(list.rows()[premium]) }.component!!.className)
    }

    @Test
    fun storyShowsAuthorAndMarkdownRecordsTheViewAndShowsAdminsTheCount() {
        val story = openStory("Bread and bloating")

        // the content's first part (before <c>) as is, the rest as markdown
        assertEquals(listOf("Bread and bloating", "Dr. Lee", "B", "read is fine for most"),
            listOf(R.id.tvTitle, R.id.tvAuthorName, R.id.tvContent, R.id.tvMarkdown).map { story.findViewById<TextView>(it).text.toString().trim() })
        // Opening the story writes a node under views/story-a keyed by this user's id.
        idle { node("views/story-a/$uid") != null }
        assertNotNull(node("views/story-a/$uid"))
        // Stats stay hidden for a reader who is not an admin.
        assertEquals(View.GONE, story.findViewById<View>(R.id.engagementStats).visibility)

        // Granting admin while the screen is open is expected to reveal the stats on the open
        // screen, showing the single view just recorded.
        FirebaseDatabase.getInstance().getReference("users/$uid/isAdmin").setValue(true)
        idle { story.findViewById<View>(R.id.engagementStats).visibility == View.VISIBLE }
        idle { story.findViewById<TextView>(R.id.tvViews).text.isNotEmpty() }
        assertEquals("1", story.findViewById<TextView>(R.id.tvViews).text.toString())
    }

    @Test
    fun commentsArePostedNotWhenBlankAndOwnOnesDeleted() {
        // A comment by another user, written before the story opens, gives the list a row whose
        // delete button must stay hidden.
        FirebaseDatabase.getInstance().getReference("comments/story-a/c-bob").setValue(mapOf("uuid" to "c-bob", "content" to "Same here",
            "authorUuid" to "bob", "authorName" to "Bob", "authorImage" to "", "utcCreationTime" to 1L))
        val story = openStory("Bread and bloating")
        val bar = story.findViewById<View>(R.id.commentBar)
        val comments = story.findViewById<RecyclerView>(R.id.rvComments)

        bar.findViewById<EditText>(MvpR.id.etComment).setText("  ")
        tap(bar.findViewById(MvpR.id.btSend))
        // A whitespace-only comment is not posted: the node still holds only Bob's comment.
        assertEquals(1, (node("comments/story-a") as Map<*, *>).size)

        bar.findViewById<EditText>(MvpR.id.etComment).setText("Helpful, thanks")
        tap(bar.findViewById(MvpR.id.btSend))
        // Finds this user's comment by authorUuid; singleOrNull gives null until the comment is
        // written, and also if two were written.
        fun own() = (node("comments/story-a") as Map<*, *>).values.map { it as Map<*, *> }.singleOrNull { it["authorUuid"] == uid }
        idle { own() != null }
        val posted = own()!!
        assertEquals("Helpful, thanks" to "Ana", posted["content"] to posted["authorName"])

        idle { comments.rows().size == 2 }
        val rows = comments.rows()
        // Bob's comment is the first row and the user's own comment the second; only the own one
        // shows a delete button.
        assertEquals(listOf("Same here" to View.GONE, "Helpful, thanks" to View.VISIBLE),
            rows.map { it.findViewById<TextView>(R.id.content).text.toString() to it.findViewById<View>(R.id.btDelete).visibility })
        tap(rows[1].findViewById(R.id.btDelete))
        idle { (node("comments/story-a") as Map<*, *>).size == 1 }
        // Deleting removes only the user's comment and leaves exactly Bob's.
        assertEquals(listOf("c-bob"), (node("comments/story-a") as Map<*, *>).keys.toList())
    }

    @Test
    fun sharingOpensTheChooserWithTheStoryLink() {
        val story = openStory("Bread and bloating")

        val chooser = startedBy { tap(story.findViewById(R.id.btShare)) }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text sits in the chooser's wrapped intent under EXTRA_TEXT.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Bread and bloating\n"))
        // The text begins with the title on its own line and ends with a link whose query names
        // the share type and the story uuid.
        assertTrue(text, text.endsWith("type=shared_story&uuid=story-a"))
    }

    @Test
    fun pollVoteIsStoredAndShowsThePercentages() {
        val story = openStory("Pollen season")
        val options = story.findViewById<LinearLayout>(MvpR.id.polls)
        // Waits until both poll options are rendered from polls/poll-x.
        idle { options.childCount == 2 }

        // Votes for the second option, No.
        tap(options.getChildAt(1).findViewById(MvpR.id.root))

        idle { node("polls/poll-x/options/1/votes/$uid") != null }
        // The vote is stored as true under that option's votes, keyed by the user id.
        assertEquals(true, node("polls/poll-x/options/1/votes/$uid"))
        idle { options.childCount == 2 && options.getChildAt(0).findViewById<View>(MvpR.id.optionPercentage).visibility == View.VISIBLE }
        // With one vote in total, the first option shows 0 % and the voted option 100 %.
        assertEquals(listOf("0 %", "100 %"), (0..1).map { options.getChildAt(it).findViewById<TextView>(MvpR.id.optionPercentage).text.toString() })
    }
}
