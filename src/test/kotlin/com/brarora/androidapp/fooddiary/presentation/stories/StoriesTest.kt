package com.brarora.androidapp.fooddiary.presentation.stories

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginRegisterViewModel
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.presentation.stories.details.StoryDetailsActivity
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.clearAppPrefs
import com.brarora.androidapp.fooddiary.forgetPurchases
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.nextDebounceWindow
import com.brarora.androidapp.fooddiary.rows
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.startedBy
import com.brarora.androidapp.fooddiary.waitFor
import com.brarora.mvpkit.R as MvpR
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Stories and polls (jobs 44-48) on stories, comments and a poll written here to the local database. */
@RunWith(RobolectricTestRunner::class)
class StoriesTest {

    private lateinit var uid: String
    private val app get() = RuntimeEnvironment.getApplication()

    private fun story(uuid: String, title: String, tags: String, premium: Boolean = false, published: Boolean = true, pollId: String? = null) =
        mapOf("uuid" to uuid, "title" to title, "author" to "Dr. Lee", "authorImage" to "", "image" to "", "tags" to tags,
            "published" to published, "premium" to premium, "content" to "B<c>read **is** fine<br>for most", "pollId" to pollId)

    @Before
    fun storiesAndUser() {
        clearAppPrefs()
        // sign-in accounts outlive a test (one FirebaseApp per JVM): a new address each time
        LoginRegisterViewModel(app).register("Ana", "ana${System.nanoTime()}@example.org", "password1").test().settled()
        uid = DefaultUserRepository().getCurrentUserUuid()!!
        FirebaseDatabase.getInstance().getReference("stories").setValue(mapOf("count" to 4,
            "story-a" to story("story-a", "Bread and bloating", "gluten,symptoms"),
            "story-b" to story("story-b", "Coffee mornings", "caffeine", premium = true),
            "story-c" to story("story-c", "Draft", "gluten", published = false),
            "story-d" to story("story-d", "Pollen season", "allergies", pollId = "poll-x")))
        FirebaseDatabase.getInstance().getReference("polls/poll-x").setValue(mapOf("uuid" to "poll-x", "name" to "Hay fever?",
            "options" to listOf(mapOf("uuid" to "0", "name" to "Yes"), mapOf("uuid" to "1", "name" to "No"))))
        idle()
    }

    @After
    fun unpaid() = forgetPurchases()

    private fun node(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) = Unit
        })
        idle()
        return value
    }

    private fun RecyclerView.titles() = rows().map { it.findViewById<TextView>(R.id.tvTitle).text.toString() }

    private fun openStory(title: String): StoryDetailsActivity {
        val list = openStories()
        val intent = startedBy { list.rows()[list.titles().indexOf(title)].performClick() }
        val story = Robolectric.buildActivity(StoryDetailsActivity::class.java, intent).setup().get()
        // its view count read (done for every reader) finishes within the test
        waitFor { story.findViewById<TextView>(R.id.tvViews).text.takeIf { it.isNotEmpty() } }
        return story
    }

    private fun openStories(): RecyclerView {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.btStories).performClick()
        return waitFor { main.findViewById<RecyclerView>(R.id.rvStories)?.takeIf { it.adapter!!.itemCount > 0 } }
    }

    @Test
    fun storiesTabListsPublishedStoriesNewestFirstAndSearchesFromThreeCharacters() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val badge = main.findViewById<View>(R.id.btStories).findViewById<View>(R.id.ivBadge)
        assertEquals(View.VISIBLE, waitFor { badge.visibility.takeIf { it == View.VISIBLE } })

        main.findViewById<View>(R.id.btStories).performClick()
        val list = waitFor { main.findViewById<RecyclerView>(R.id.rvStories)?.takeIf { it.adapter!!.itemCount > 0 } }
        assertEquals(View.GONE, badge.visibility)
        assertEquals(listOf("Pollen season", "Coffee mornings", "Bread and bloating"), list.titles())

        val search = main.findViewById<View>(R.id.searchBar).findViewById<EditText>(R.id.etSearch)
        search.setText("gl")
        assertEquals(3, list.titles().size)
        search.setText("glu")
        assertEquals(listOf("Bread and bloating"), list.titles())
        search.setText("kale")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noData).visibility)
    }

    @Test
    fun premiumStoriesOpenOnlyForProUsers() {
        val list = openStories()
        val premium = list.titles().indexOf("Coffee mornings")

        val paywall = startedBy { list.rows()[premium].performClick() }
        assertEquals(RegularPayWallActivity::class.java.name, paywall.component!!.className)

        buy(paywall)
        assertEquals(StoryDetailsActivity::class.java.name, startedBy { list.rows()[premium].performClick() }.component!!.className)
    }

    @Test
    fun storyShowsAuthorAndMarkdownRecordsTheViewAndShowsAdminsTheCount() {
        val story = openStory("Bread and bloating")

        // the content's first part (before <c>) as is, the rest as markdown
        assertEquals(listOf("Bread and bloating", "Dr. Lee", "B", "read is fine for most"),
            listOf(R.id.tvTitle, R.id.tvAuthorName, R.id.tvContent, R.id.tvMarkdown).map { story.findViewById<TextView>(it).text.toString().trim() })
        assertNotNull(waitFor { node("views/story-a/$uid") })
        assertEquals(View.GONE, story.findViewById<View>(R.id.engagementStats).visibility)

        FirebaseDatabase.getInstance().getReference("users/$uid/isAdmin").setValue(true)
        waitFor { story.findViewById<View>(R.id.engagementStats).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("1", waitFor { story.findViewById<TextView>(R.id.tvViews).text.toString().takeIf { it.isNotEmpty() } })
    }

    @Test
    fun commentsArePostedNotWhenBlankAndOwnOnesDeleted() {
        FirebaseDatabase.getInstance().getReference("comments/story-a/c-bob").setValue(mapOf("uuid" to "c-bob", "content" to "Same here",
            "authorUuid" to "bob", "authorName" to "Bob", "authorImage" to "", "utcCreationTime" to 1L))
        val story = openStory("Bread and bloating")
        val bar = story.findViewById<View>(R.id.commentBar)
        val comments = story.findViewById<RecyclerView>(R.id.rvComments)

        bar.findViewById<EditText>(MvpR.id.etComment).setText("  ")
        bar.findViewById<View>(MvpR.id.btSend).performClick()
        idle()
        assertEquals(1, (node("comments/story-a") as Map<*, *>).size)

        bar.findViewById<EditText>(MvpR.id.etComment).setText("Helpful, thanks")
        bar.findViewById<View>(MvpR.id.btSend).performClick()
        val posted = waitFor { (node("comments/story-a") as Map<*, *>).values.map { it as Map<*, *> }.singleOrNull { it["authorUuid"] == uid } }
        assertEquals("Helpful, thanks" to "Ana", posted["content"] to posted["authorName"])

        val rows = waitFor { comments.rows().takeIf { it.size == 2 } }
        assertEquals(listOf("Same here" to View.GONE, "Helpful, thanks" to View.VISIBLE),
            rows.map { it.findViewById<TextView>(R.id.content).text.toString() to it.findViewById<View>(R.id.btDelete).visibility })
        rows[1].findViewById<View>(R.id.btDelete).performClick()
        assertEquals(listOf("c-bob"), waitFor { (node("comments/story-a") as Map<*, *>).keys.takeIf { it.size == 1 } }.toList())
    }

    @Test
    fun sharingOpensTheChooserWithTheStoryLink() {
        val story = openStory("Bread and bloating")

        val chooser = startedBy { story.findViewById<View>(R.id.btShare).performClick() }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Bread and bloating\n"))
        assertTrue(text, text.endsWith("type=shared_story&uuid=story-a"))
    }

    @Test
    fun pollVoteIsStoredAndShowsThePercentages() {
        val story = openStory("Pollen season")
        val options = waitFor { story.findViewById<LinearLayout>(MvpR.id.polls).takeIf { it.childCount == 2 } }

        nextDebounceWindow()
        options.getChildAt(1).findViewById<View>(MvpR.id.root).performClick()

        assertEquals(true, waitFor { node("polls/poll-x/options/1/votes/$uid") })
        val shown = waitFor { options.takeIf { it.childCount == 2 && it.getChildAt(0).findViewById<View>(MvpR.id.optionPercentage).visibility == View.VISIBLE } }
        assertEquals(listOf("0 %", "100 %"), (0..1).map { shown.getChildAt(it).findViewById<TextView>(MvpR.id.optionPercentage).text.toString() })
    }
}
