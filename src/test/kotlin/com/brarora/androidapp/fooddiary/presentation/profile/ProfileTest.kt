/*
 * Drives ProfileActivity for a user signed in as Ada before each test, checking the header, the
 * tool list and the actions behind them. Data checks go straight to the database through node: the
 * display name under users/uid, and removal of users/uid and userData/uid on deletion.
 * Confirmations are answered with the latest dialog's positive button, and started screens are
 * read with nextStarted. The export test first meets the paywall, buys premium, lets a paywall
 * restore it and closes, reopens the profile, and then reads the written PDF as text.
 */
package com.brarora.androidapp.fooddiary.presentation.profile

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.all
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.find
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.nextStarted
import com.brarora.androidapp.fooddiary.node
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.tap
import com.brarora.androidapp.fooddiary.logFood
import com.brarora.androidapp.fooddiary.signIn
import com.google.firebase.auth.FirebaseAuth
import org.joda.time.DateTime
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The profile screen of a registered user: its tools, edit name, log out, delete account, export, share, premium. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Used to check login state after logout and deletion, and to log out before the guest test.
     */
    private val users = DefaultUserRepository()
    /**
     * Set in signedIn before each test; the database paths below use it.
     */
    private lateinit var uid: String

    @Before
    fun signedIn() {
        uid = signIn("Ada")
    }

    /**
     * Builds, resumes and settles a new activity. Export calls it again after the purchase so the
     * header shows premium.
     */
    private fun open(): ProfileActivity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get().also { idle() }

    /**
     * Finds a tool by its label text and climbs two parents to the row that takes the tap. !!
     * fails the test if the label is not on screen.
     */
    private fun ProfileActivity.tool(name: Int): View = window.decorView.find(getString(name))!!.parent.parent as View

    /**
     * Taps the positive button of the most recent dialog, so it must follow the tap that opens
     * that dialog.
     */
    private fun confirm() = tap(ShadowDialog.getLatestDialog().findViewById(dev.shreyaspatil.MaterialDialog.R.id.button_positive))

    @Test
    fun profileShowsTheUserAndTheTools() {
        val profile = open()

        assertEquals("Ada", profile.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals(profile.getString(R.string.member), profile.findViewById<TextView>(R.id.tvUserTitle).text.toString())
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.btLogout).visibility)
        assertEquals(profile.getString(R.string.delete_account), profile.findViewById<TextView>(R.id.btDeleteAccount).text.toString())
        // Six tools in the adapter; export is one of them and carries the premium badge for a free
        // user.
        assertEquals(6, profile.findViewById<RecyclerView>(R.id.rvTools).adapter!!.itemCount)
        assertEquals(View.VISIBLE, profile.tool(R.string.export_data).findViewById<View>(R.id.premiumBadge).visibility)
    }

    @Test
    fun editNameRejectsABlankNameAndStoresANewOne() {
        val profile = open()
        tap(profile.findViewById(R.id.btEdit))
        // The edit sheet is found by its fragment tag, and its field starts filled with the
        // current name.
        val sheet = (profile.supportFragmentManager.findFragmentByTag("edit-profile") as EditProfileBottomSheet).requireView()
        val name = sheet.findViewById<EditText>(R.id.etName)
        assertEquals("Ada", name.text.toString())

        // A whitespace-only name counts as blank.
        name.setText("   ")
        tap(sheet.findViewById(R.id.btUpdate))
        // !! fails the test unless the blank-name error text is shown.
        profile.window.decorView.find(profile.getString(R.string.error_blank_name))!!
        // The stored name is unchanged after the rejected update.
        assertEquals("Ada", (node("users/$uid") as Map<*, *>)["displayName"])

        name.setText("Grace")
        tap(sheet.findViewById(R.id.btUpdate))
        // Waits for the header to show the new name before checking the database.
        idle { profile.findViewById<TextView>(R.id.tvUserName).text.toString() == "Grace" }
        assertEquals("Grace", (node("users/$uid") as Map<*, *>)["displayName"])
        assertEquals("Grace", profile.findViewById<TextView>(R.id.tvUserName).text.toString())
    }

    @Test
    fun logOutAfterConfirmationOpensLogin() {
        val profile = open()
        tap(profile.findViewById(R.id.btLogout))
        confirm()

        assertFalse(users.isUserLoggedIn())
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun deleteAccountRemovesTheUserAndItsData() {
        logFood(uid, "toast", DateTime.now())
        val profile = open()
        tap(profile.findViewById(R.id.btDeleteAccount))
        confirm()

        // Deleting removes both the user node and the user-data node, and signs the user out.
        assertNull(node("users/$uid"))
        assertNull(node("userData/$uid"))
        assertFalse(users.isUserLoggedIn())
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun exportIsBehindThePaywallThenWritesThePdf() {
        // Joda months are 1-based: these foods fall on 5 and 7 March 2024.
        logFood(uid, "porridge", DateTime(2024, 3, 5, 9, 0))
        logFood(uid, "soup", DateTime(2024, 3, 7, 19, 0))
        var profile = open()

        tap(profile.tool(R.string.export_data))
        val payWall = nextStarted()!!
        assertEquals(RegularPayWallActivity::class.java.name, payWall.component!!.className)
        // A free user gets the paywall, and no export menu opens.
        assertNull(profile.supportFragmentManager.findFragmentByTag("BottomSheetMenuDialogFragment"))

        // the purchase is made by test code only; the paywall restores it and closes
        buy()
        // Opened with the captured paywall intent after the purchase exists; the wall restores it
        // and finishes.
        val wall = Robolectric.buildActivity(RegularPayWallActivity::class.java, payWall).setup().get()
        idle()
        assertTrue(wall.isFinishing)

        profile = open()
        assertEquals(profile.getString(R.string.premium_member), profile.findViewById<TextView>(R.id.tvUserTitle).text.toString())
        tap(profile.tool(R.string.export_data))
        val sheet = profile.supportFragmentManager.findFragmentByTag("BottomSheetMenuDialogFragment")!!.requireView()
        tap(sheet.find(profile.getString(R.string.export_everything))!!)

        // Both exports write this same file, so the second read sees only the interval export.
        val file = File(profile.getExternalFilesDir(null), profile.getString(R.string.export_pdf_title_base) + ".pdf")
        // ISO-8859-1 maps every byte to one char, so the binary PDF reads without decoding errors
        // and its text fragments can be searched.
        var pdf = file.readText(Charsets.ISO_8859_1)
        assertTrue(pdf.startsWith("%PDF"))
        // The text is the failure message. Day labels and capitalised food names are matched with
        // the parentheses that close PDF string operands.
        assertTrue(pdf, pdf.contains("(5 Mar)") && pdf.contains("Porridge)") && pdf.contains("(7 Mar)") && pdf.contains("Soup)"))

        // an interval keeps the days from its first to its last day
        tap(profile.tool(R.string.export_data))
        val menu = profile.supportFragmentManager.findFragmentByTag("BottomSheetMenuDialogFragment")!!.requireView()
        tap(menu.find(profile.getString(R.string.select_interval))!!)
        val range = ShadowDialog.getLatestDialog() as AlertDialog
        // DatePicker months are 0-based, so 2 is March. Both pickers are set to 5 March 2024, a
        // one-day interval that holds porridge but not soup.
        range.window!!.decorView.all(DatePicker::class.java).forEach { it.updateDate(2024, 2, 5) }
        tap(range.getButton(AlertDialog.BUTTON_POSITIVE))
        pdf = file.readText(Charsets.ISO_8859_1)
        assertTrue(pdf, pdf.contains("Porridge)") && !pdf.contains("Soup)"))
    }

    @Test
    fun aGuestCannotLogOutAndDeletesItsData() {
        // Logs out and signs in anonymously, so the profile opens for a guest.
        users.logout().test().settled()
        FirebaseAuth.getInstance().signInAnonymously()
        idle()
        val profile = open()

        assertEquals(View.GONE, profile.findViewById<View>(R.id.btLogout).visibility)
        // For a guest, the logout button is gone and the delete button reads delete data.
        assertEquals(profile.getString(R.string.delete_data), profile.findViewById<TextView>(R.id.btDeleteAccount).text.toString())
    }

    @Test
    fun shareAppAndPremiumToolStartTheirScreens() {
        val profile = open()
        tap(profile.tool(R.string.share_app))
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text ends with the store details link for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.brarora.androidapp.fooddiary"))

        tap(profile.tool(R.string.premium))
        val payWall = nextStarted()!!
        assertEquals(RegularPayWallActivity::class.java.name, payWall.component!!.className)
        // The premium tool passes profilePremiumButton as the paywall's source.
        assertEquals("profilePremiumButton", payWall.getStringExtra("source-extra"))
    }
}
