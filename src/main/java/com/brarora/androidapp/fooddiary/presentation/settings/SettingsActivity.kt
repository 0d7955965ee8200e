/*
 * Shows and saves three preferences held by UserConfig: daily notifications, 12- or 24-hour time,
 * and the first day of the week. setupViews copies the stored values into the widgets. The save
 * button reads them back, writes them, and closes the screen.
 */
package com.brarora.androidapp.fooddiary.presentation.settings

import android.widget.Spinner
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.debounce
import com.suke.widget.SwitchButton

class SettingsActivity : MoodBitesActivity(R.layout.activity_settings) {

    private val userConfig = UserConfig()

    override fun setupViews() {
        addBounce(findViewById<TextView>(R.id.btSaveSettings))

        findViewById<SwitchButton>(R.id.notificationsSwitch).isChecked =
            userConfig.areDailyNotificationsEnabled()

        // Index 1 is taken as the 24-hour entry, and below, index 0 as Monday, so these positions
        // must match the order of the spinner entries.
        findViewById<Spinner>(R.id.timeModeSpinner).setSelection(
            if (userConfig.is24HourMode()) 1 else 0,
        )

        findViewById<Spinner>(R.id.firstWeekDaySpinner).setSelection(
            if (userConfig.weekStartsOnMonday()) 0 else 1,
        )
    }

    override fun attachListeners() {
        findViewById<TextView>(R.id.btSaveSettings).setOnClickListener {
            debounce {
                userConfig.setDailyNotificationsEnabled(findViewById<SwitchButton>(R.id.notificationsSwitch).isChecked)
                // Saving compares the selected text with string resources. If an entry's text
                // differs from R.string.monday or R.string.time_mode_24_h, false is saved.
                userConfig.setWeekStartsOnMonday((findViewById<Spinner>(R.id.firstWeekDaySpinner).selectedItem as String) == getString(R.string.monday))
                userConfig.setIs24HourMode((findViewById<Spinner>(R.id.timeModeSpinner).selectedItem as String) == getString(R.string.time_mode_24_h))
                finish()
            }
        }
    }
}
