// Stand-in for kizitonwose CalendarView 0.3 (com.kizitonwose.calendarview), which is not served here.
// CalendarDay is one cell of a month: its date and which month it belongs to.
package com.kizitonwose.calendarview.model

import org.threeten.bp.LocalDate

class CalendarDay(val date: LocalDate, val owner: DayOwner)
