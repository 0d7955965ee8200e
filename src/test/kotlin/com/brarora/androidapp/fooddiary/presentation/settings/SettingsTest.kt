/*
 * Checks that the settings screen starts from its defaults: notifications on, 12-hour time and
 * Monday as the first day. It then checks that saving changed values finishes the screen, updates
 * UserConfig and TimeUtils formatting, and that the values are shown again when the screen is
 * reopened. resetInstall runs before the test so that settings stored by other tests do not leak
 * into the defaults.
 */
package com.brarora.androidapp.fooddiary.presentation.settings

import android.widget.Spinner
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.resetInstall
import com.brarora.androidapp.fooddiary.tap
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.suke.widget.SwitchButton
import org.joda.time.DateTime
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Before
    fun reset() = resetInstall()

    @Test
    fun saveStoresTheChosenSettingsAndTheScreenShowsThemAgain() {
        var settings = open()
        assertTrue(settings.findViewById<SwitchButton>(R.id.notificationsSwitch).isChecked)
        assertEquals(settings.getString(R.string.time_mode_12_h), settings.findViewById<Spinner>(R.id.timeModeSpinner).selectedItem)
        assertEquals(settings.getString(R.string.monday), settings.findViewById<Spinner>(R.id.firstWeekDaySpinner).selectedItem)
        // Half past midnight shows the 12/24-hour difference clearly: 12:30 AM before saving and
        // 00:30 after.
        val halfPastMidnight = DateTime(2024, 6, 10, 0, 30)
        assertEquals("12:30 AM", TimeUtils.getFormattedTimeString(halfPastMidnight))

        settings.findViewById<SwitchButton>(R.id.notificationsSwitch).toggle()
        // Index 1 of each spinner is the alternative value, 24-hour mode and a Sunday start, as
        // the asserts after saving show.
        settings.findViewById<Spinner>(R.id.timeModeSpinner).setSelection(1)
        settings.findViewById<Spinner>(R.id.firstWeekDaySpinner).setSelection(1)
        tap(settings.findViewById(R.id.btSaveSettings))

        assertTrue(settings.isFinishing)
        // A fresh UserConfig reads the saved values, so these checks do not rely on the activity
        // that did the saving.
        val config = UserConfig()
        assertFalse(config.areDailyNotificationsEnabled())
        assertTrue(config.is24HourMode())
        assertEquals("00:30", TimeUtils.getFormattedTimeString(halfPastMidnight))
        assertFalse(config.weekStartsOnMonday())

        // Reopening rebuilds the screen from storage, which shows that the values persisted rather
        // than merely staying in the old views.
        settings = open()
        assertFalse(settings.findViewById<SwitchButton>(R.id.notificationsSwitch).isChecked)
        assertEquals(settings.getString(R.string.time_mode_24_h), settings.findViewById<Spinner>(R.id.timeModeSpinner).selectedItem)
        assertEquals(settings.getString(R.string.sunday), settings.findViewById<Spinner>(R.id.firstWeekDaySpinner).selectedItem)
    }
}
