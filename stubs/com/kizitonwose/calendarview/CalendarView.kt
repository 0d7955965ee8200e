// Stand-in for kizitonwose CalendarView 0.3 (com.kizitonwose.calendarview), which is not served here.
// CalendarView is a vertical RecyclerView of months (org.threeten.bp dates). Each month item is
// its header view followed by week rows of seven day views. The day and header layouts come from
// the app:cv_dayViewResource and app:cv_monthHeaderResource attributes of the view's XML
// (declared in res/values/stubs.xml); the binders set in code make the containers and fill them.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.ui.DayBinder
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder
import com.kizitonwose.calendarview.ui.ViewContainer
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth
import org.threeten.bp.temporal.ChronoUnit

/**
 * Shows the months in a vertical RecyclerView, one item per month counted from setup's start
 * month. Each item is a column holding the optional header, then six rows of seven inflated day
 * views, and rows past the month's week count are hidden. Each holder makes its binder containers
 * once and makes them again only when a different binder is set. setup has to run before any bind,
 * since onBindViewHolder reads startMonth with !!.
 */
class CalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val dayViewResource = attrs?.getAttributeResourceValue(APP_NAMESPACE, "cv_dayViewResource", 0) ?: 0
    private val monthHeaderResource = attrs?.getAttributeResourceValue(APP_NAMESPACE, "cv_monthHeaderResource", 0) ?: 0

    private var startMonth: YearMonth? = null
    private var firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY
    private var monthCount = 0

    var dayBinder: DayBinder<*>? = null
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    var monthHeaderBinder: MonthHeaderFooterBinder<*>? = null
        set(value) {
            field = value
            adapter?.notifyDataSetChanged()
        }

    init {
        // The scroll direction is fixed here and no cv_orientation attribute is read, whereas the
        // library lets the XML choose horizontal months.
        layoutManager = LinearLayoutManager(context, VERTICAL, false)
    }

    /**
     * Shows the months from startMonth to endMonth, both included, with weeks starting on
     * firstDayOfWeek.
     */
    fun setup(startMonth: YearMonth, endMonth: YearMonth, firstDayOfWeek: DayOfWeek) {
        this.startMonth = startMonth
        this.firstDayOfWeek = firstDayOfWeek
        monthCount = startMonth.until(endMonth, ChronoUnit.MONTHS).toInt() + 1
        adapter = MonthAdapter()
    }

    fun scrollToMonth(month: YearMonth) {
        val start = startMonth ?: return
        (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(start.until(month, ChronoUnit.MONTHS).toInt(), 0)
    }

    /**
     * Binds every visible day and header again.
     */
    fun notifyCalendarChanged() {
        adapter?.notifyDataSetChanged()
    }

    private inner class MonthViewHolder(
        val root: LinearLayout,
        val header: View?,
        val rows: List<LinearLayout>
    ) : ViewHolder(root) {
        val dayViews: List<View> = rows.flatMap { row -> List(row.childCount) { row.getChildAt(it) } }
        var dayContainers: List<ViewContainer>? = null
        var dayContainersBinder: DayBinder<*>? = null
        var headerContainer: ViewContainer? = null
        var headerContainerBinder: MonthHeaderFooterBinder<*>? = null
    }

    private inner class MonthAdapter : Adapter<MonthViewHolder>() {

        override fun getItemCount(): Int = monthCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val root = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val header = if (monthHeaderResource != 0) inflater.inflate(monthHeaderResource, root, false) else null
            header?.let { root.addView(it) }
            // A month spans at most six week rows.
            val rows = List(MAX_WEEKS) {
                LinearLayout(parent.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    repeat(7) {
                        if (dayViewResource != 0) {
                            val day = inflater.inflate(dayViewResource, this, false)
                            day.layoutParams = LinearLayout.LayoutParams(0, day.layoutParams.height, 1f)
                            addView(day)
                        }
                    }
                    root.addView(this, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }
            return MonthViewHolder(root, header, rows)
        }

        @Suppress("UNCHECKED_CAST")
        override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
            val month = CalendarMonth.of(startMonth!!.plusMonths(position.toLong()), firstDayOfWeek)

            val headerBinder = monthHeaderBinder as MonthHeaderFooterBinder<ViewContainer>?
            if (holder.header != null && headerBinder != null) {
                if (holder.headerContainerBinder !== headerBinder) {
                    holder.headerContainer = headerBinder.create(holder.header)
                    holder.headerContainerBinder = headerBinder
                }
                headerBinder.bind(holder.headerContainer!!, month)
            }

            holder.rows.forEachIndexed { index, row ->
                row.visibility = if (index < month.weekDays.size) View.VISIBLE else View.GONE
            }
            val binder = dayBinder as DayBinder<ViewContainer>? ?: return
            if (holder.dayContainersBinder !== binder) {
                holder.dayContainers = holder.dayViews.map { binder.create(it) }
                holder.dayContainersBinder = binder
            }
            val containers = holder.dayContainers!!
            month.weekDays.flatten().forEachIndexed { index, day ->
                if (index < containers.size) binder.bind(containers[index], day)
            }
        }
    }

    private companion object {
        const val APP_NAMESPACE = "http://schemas.android.com/apk/res-auto"
        const val MAX_WEEKS = 6
    }
}
