package com.brarora.androidapp.fooddiary.presentation.main

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.calendar.CalendarFragment
import com.brarora.androidapp.fooddiary.presentation.diary.DiaryFragment
import com.brarora.androidapp.fooddiary.presentation.stories.StoriesFragment
import com.brarora.androidapp.fooddiary.presentation.trends.TrendsFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun tabsOpenTheirScreens() {
        signIn()
        val activity = startMain()
        val host = activity.supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment
        fun current() = host.childFragmentManager.primaryNavigationFragment
        assertTrue(current() is DiaryFragment)
        activity.findViewById<View>(R.id.btStories).performClick(); idleUntil { current() is StoriesFragment }
        assertTrue(current() is StoriesFragment)
        activity.findViewById<View>(R.id.btCalendar).performClick(); idleUntil { current() is CalendarFragment }
        assertTrue(current() is CalendarFragment)
        activity.findViewById<View>(R.id.btTrends).performClick(); idleUntil { current() is TrendsFragment }
        assertTrue(current() is TrendsFragment)
    }
}
