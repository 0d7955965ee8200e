/*
 * Covers FeedbackActivity, feedback storage through DefaultFeedbackRepository, and
 * PrivacyPolicyActivity, each test starting from resetInstall. The feedback tests read the
 * database's feedback node directly. The first checks that submitting needs a rating and that the
 * rating, text and user id are stored. The second checks that entries from two users with the same
 * timestamp are kept as separate children.
 */
package com.brarora.androidapp.fooddiary.presentation.profile.tools

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultFeedbackRepository
import com.brarora.androidapp.fooddiary.domain.model.Feedback
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.UserData
import com.brarora.androidapp.fooddiary.find
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.node
import com.brarora.androidapp.fooddiary.resetInstall
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.tap
import com.brarora.androidapp.fooddiary.signIn
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The profile's feedback form and privacy policy. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    /**
     * Runs before each test, so the feedback node starts without entries from earlier tests.
     */
    @Before
    fun reset() = resetInstall()

    @Test
    fun feedbackNeedsARatingAndIsStored() {
        val uid = signIn("Ada")
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // The Submit label's parent is the view whose enabled state is checked and which is
        // tapped.
        val submit = feedback.window.decorView.find(feedback.getString(R.string.submit))!!.parent as View
        assertFalse(submit.isEnabled)

        // The fourth child of the rating row (index 3), which is stored as GOOD below.
        tap(feedback.findViewById<View>(R.id.rating).findViewById<LinearLayout>(R.id.llRoot).getChildAt(3))
        assertTrue(submit.isEnabled)
        feedback.findViewById<EditText>(R.id.etFeedback).setText("More charts please")
        tap(submit)
        // Waits for the activity to finish before reading the toast and the database.
        idle { feedback.isFinishing }

        assertTrue(feedback.isFinishing)
        assertEquals(feedback.getString(R.string.thank_you_for_feedback), ShadowToast.getTextOfLatestToast())
        // single: after the reset, this submission must be the only feedback entry.
        val stored = (node("feedback") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("GOOD", stored["rating"])
        assertEquals("More charts please", stored["feedback"])
        // The stored user data carries the submitter's uid.
        assertEquals(uid, (stored["userData"] as Map<*, *>)["uuid"])
    }

    @Test
    fun feedbackOfTwoUsersInTheSameMinuteIsBothStored() {
        // Both inserts share one millisecond timestamp, so a size of 2 shows that the second entry
        // does not overwrite the first.
        val time = System.currentTimeMillis()
        listOf("ada", "bob").forEach {
            DefaultFeedbackRepository().insert(Feedback(UserData(it, false, 1, "$it@example.com"), time, LogRating.GOOD, "hi")).test().settled()
        }
        assertEquals(2, (node("feedback") as Map<*, *>).size)
    }

    @Test
    fun privacyPolicyShowsTheRawPolicy() {
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val text = policy.findViewById<TextView>(R.id.tvContent).text.toString()
        // The whole text is the failure message, so a wrong policy shows in the report.
        assertTrue(text, text.startsWith("Privacy policy") && text.contains("What we store"))
    }
}
