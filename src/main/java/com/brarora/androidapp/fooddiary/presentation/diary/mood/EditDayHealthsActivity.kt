/*
 * Shows every health entry logged on one day, for a day given as epoch millis in the launching
 * intent. setup creates the view model, and setupViews wires the list and the date header.
 * attachObservers subscribes to that day's entries, fills the adapter and shows the empty view
 * when there are none. viewModel is lateinit and assigned in setup, so setup must run before
 * attachObservers reads it. Tapping an entry's edit button, or the empty view's add action, opens
 * AddHealthActivity with request code 0.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.mood

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.presentation.common.NoDataView
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce
import org.joda.time.DateTime

class EditDayHealthsActivity : MoodBitesActivity(R.layout.activity_day_edit_moods) {

    /**
     * Created with the activity; the adapter calls onEditMood with the row's entry when its edit
     * button is tapped.
     */
    private val moodsAdapter = EditDayHealthsAdapter(::onEditMood)
    private lateinit var viewModel: EditDayHealthsViewModel

    override fun setup() {
        super.setup()
        viewModel = ViewModelProvider(this).get(EditDayHealthsViewModel::class.java)
    }

    override fun setupViews() {
        super.setupViews()
        with(findViewById<RecyclerView>(R.id.rvMoods)) {
            adapter = moodsAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        // If the extra was never set, millis is 0 and the header shows the epoch date in the
        // default time zone.
        findViewById<TextView>(R.id.tvDate).text = TimeUtils.getDateString(DateTime(millis))
    }

    override fun attachObservers() {
        super.attachObservers()
        // Each emission replaces the whole list and shows noData only when it is empty; the
        // subscription is released on destroy so it does not outlive the screen.
        val disposable = viewModel.getMoodsForDay(millis).subscribe {
            findViewById<NoDataView>(R.id.noData).setVisibleIf(it.isEmpty())
            moodsAdapter.setData(it)
        }
        disposeOnDestroy(disposable)
    }

    override fun attachListeners() {
        super.attachListeners()
        findViewById<NoDataView>(R.id.noData).setOnAddMoodClick {
            // A new entry gets only the day's millis, while editing passes the existing Health.
            debounce { startActivityForResult(AddHealthActivity.newInstance(millis), 0) }
        }
    }

    private fun onEditMood(health: Health) {
        startActivityForResult(AddHealthActivity.newInstance(health), 0)
    }

    companion object {
        private const val EXTRA_DATE_MILLIS = "extra-date-millis"

        /**
         * Starts the activity directly instead of returning an intent; FLAG_ACTIVITY_NEW_TASK is
         * required because the default context is the application context, which is not an
         * Activity.
         */
        fun newInstance(dateTimeMillis: Long, context: Context = BaseApplication.appContext) {
            val intent = Intent(context, EditDayHealthsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_DATE_MILLIS, dateTimeMillis)
            context.startActivity(intent)
        }
    }

    /**
     * Re-read from the intent on each access, defaulting to 0 when absent.
     */
    private val millis
        get() = intent.getLongExtra(EXTRA_DATE_MILLIS, 0)
}
