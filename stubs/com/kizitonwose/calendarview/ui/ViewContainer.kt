// Stand-in for kizitonwose CalendarView 0.3 (com.kizitonwose.calendarview), which is not served here.
// ViewContainer holds the view of one day cell or month header; subclasses keep its child views.
package com.kizitonwose.calendarview.ui

import android.view.View

open class ViewContainer(val view: View)
