/*
 * Renders the daily streak as a progress ring, an icon animation and one of three message panels,
 * chosen from food and health entries. setup first resets every panel and the icon to an inactive
 * look, then asks getStreakStatus for today's status. That method buckets entries by start of day
 * through groupByDay, counts consecutive complete days going back from yesterday, and classifies
 * today. A day is complete only when it has at least one food and at least one health entry.
 * Because the reset always runs first, setup can be called again with fresh data.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.google.android.material.progressindicator.CircularProgressIndicator

import org.joda.time.DateTime

class StreakView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_streak, this)
    }

    fun setup(foods: List<Food>, health: List<Health>) {
        // Each branch below only turns its own panel on, so without this reset a panel from an
        // earlier call would remain visible.
        hideAll()
        findViewById<LottieAnimationView>(R.id.streakIcon).apply {
            // The icon is stopped and parked, faded, at a fixed frame of the inactive animation;
            // only the Complete branch replaces this look.
            cancelAnimation()
            progress = 0.13f
            setAnimation(R.raw.inactive_streak)
            alpha = 0.25f
        }

        val streakStatus = getStreakStatus(foods, health)
        when (streakStatus) {
            is StreakStatus.Empty -> {
                findViewById<CircularProgressIndicator>(R.id.streakProgress).progress = 0
            }

            is StreakStatus.NoFood -> {
                findViewById<LinearLayout>(R.id.streakIncompleteFood).visibility = View.VISIBLE
                // Half the ring marks that one of the two daily requirements is met or missing.
                findViewById<CircularProgressIndicator>(R.id.streakProgress).progress = 50
                // A streak of zero uses dedicated wording; otherwise the count is formatted into
                // the plural title.
                if (streakStatus.streakLength == 0) {
                    findViewById<TextView>(R.id.tvNoFoodTitle).text = context.getString(R.string.streak_title_zero)
                    findViewById<TextView>(R.id.tvNoFoodSubtitle).text = context.getString(R.string.streak_no_food_subtitle_zero)
                } else {
                    findViewById<TextView>(R.id.tvNoFoodTitle).text =
                        context.getString(R.string.streak_title_plural, streakStatus.streakLength)
                    findViewById<TextView>(R.id.tvNoFoodSubtitle).text = context.getString(R.string.streak_no_food_subtitle_plural)
                }
            }

            is StreakStatus.NoMood -> {
                findViewById<LinearLayout>(R.id.streakIncompleteMood).visibility = View.VISIBLE
                findViewById<CircularProgressIndicator>(R.id.streakProgress).progress = 50
                if (streakStatus.streakLength == 0) {
                    findViewById<TextView>(R.id.tvNoMoodTitle).text = context.getString(R.string.streak_title_zero)
                    findViewById<TextView>(R.id.tvNoMoodSubtitle).text = context.getString(R.string.streak_no_mood_subtitle_zero)
                } else {
                    findViewById<TextView>(R.id.tvNoMoodTitle).text =
                        context.getString(R.string.streak_title_plural, streakStatus.streakLength)
                    findViewById<TextView>(R.id.tvNoMoodSubtitle).text = context.getString(R.string.streak_no_mood_subtitle_plural)
                }
            }

            is StreakStatus.Complete -> {
                findViewById<CircularProgressIndicator>(R.id.streakProgress).progress = 100
                findViewById<LinearLayout>(R.id.streakComplete).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.streakParticles).visibility = View.VISIBLE
                // streakLength counts only days before today, so today's completion adds one:
                // complete yesterday and the day before plus today gives 2 + 1 = 3.
                findViewById<TextView>(R.id.tvCompleteTitle).text =
                    context.getString(R.string.streak_complete_title, streakStatus.streakLength + 1)
                findViewById<LottieAnimationView>(R.id.streakIcon).apply {
                    setAnimation(R.raw.active_streak)
                    // Clears the light gray tint that hideAll applied, so the active animation
                    // shows in its own colours.
                    imageTintList = null
                    alpha = 1.0f
                    playAnimation()
                }
            }
        }
    }

    private fun hideAll() {
        listOf<View>(
            findViewById<LinearLayout>(R.id.streakIncompleteMood),
            findViewById<LinearLayout>(R.id.streakIncompleteFood),
            findViewById<LinearLayout>(R.id.streakComplete),
            findViewById<LottieAnimationView>(R.id.streakParticles)
        ).forEach {
            it.visibility = View.GONE
        }
        findViewById<LottieAnimationView>(R.id.streakIcon).imageTintList =
            ColorStateList.valueOf(context.getColor(R.color.light_gray))
    }

    /**
     * Returns one entry per day that has any food or health record, keyed by the millis of that
     * day's start. A side with no records gets an empty list, never null.
     */
    private fun groupByDay(
        foods: List<Food>,
        health: List<Health>
    ): HashMap<Long, Pair<List<Food>, List<Health>>> {

        val groupedFood: HashMap<Long, ArrayList<Food>> =
            HashMap<Long, ArrayList<Food>>()
        val groupedMood: HashMap<Long, ArrayList<Health>> =
            HashMap<Long, ArrayList<Health>>()

        foods.forEach {
            val dayMillis = it.creationDateTime().withTimeAtStartOfDay().millis
            // Get-or-create followed by put back, so the first record of a day starts a new list.
            val foodsPerDay = groupedFood[dayMillis] ?: arrayListOf()
            foodsPerDay.add(it)
            groupedFood[dayMillis] = foodsPerDay
        }

        health.forEach {
            val dayMillis = it.creationDateTime().withTimeAtStartOfDay().millis
            val healthPerDay = groupedMood[dayMillis] ?: arrayListOf()
            healthPerDay.add(it)
            groupedMood[dayMillis] = healthPerDay
        }

        val groupedByDay: HashMap<Long, Pair<List<Food>, List<Health>>> =
            HashMap<Long, Pair<List<Food>, List<Health>>>()
        (groupedFood.keys + groupedMood.keys).forEach { key ->
            val foods: List<Food> = groupedFood[key] ?: emptyList()
            val health: List<Health> = groupedMood[key] ?: emptyList()

            groupedByDay[key] = Pair(foods, health)
        }

        return groupedByDay
    }

    /**
     * Carries the number of consecutive complete days before today, whatever today's state is.
     */
    private sealed class StreakStatus(val streakLength: Int) {
        class Empty(streakLength: Int) : StreakStatus(streakLength)
        class NoFood(streakLength: Int) : StreakStatus(streakLength)
        class NoMood(streakLength: Int) : StreakStatus(streakLength)
        class Complete(streakLength: Int) : StreakStatus(streakLength)
    }

    private fun getStreakStatus(foods: List<Food>, health: List<Health>): StreakStatus {
        val todayMillis = DateTime.now().withTimeAtStartOfDay().millis
        val everyDay = groupByDay(foods, health)
        var streakAmount = 0
        // Counting starts at yesterday so an unfinished today does not break the existing streak.
        // Example: yesterday and two days ago are complete and three days ago has no entries, so
        // the count is 2.
        var previousDayMillis = DateTime(todayMillis).minusDays(1).withTimeAtStartOfDay().millis

        // Count consecutive complete days going back from yesterday
        while (everyDay[previousDayMillis] != null) {
            val foodsAndMoodDuringDay = everyDay[previousDayMillis]

            val foodsAtDay = foodsAndMoodDuringDay?.first ?: listOf()
            val moodAtDay = foodsAndMoodDuringDay?.second ?: listOf()
            // A day that has entries but lacks food or health also ends the streak, just as a
            // missing day does.
            if (!isDayComplete(foodsAtDay, moodAtDay)) {
                break
            }

            streakAmount++
            previousDayMillis = DateTime(previousDayMillis).minusDays(1).withTimeAtStartOfDay().millis
        }

        // With no entries today both lists default to empty, and the result is NoFood.
        val foodsAndMoodDuringToday = everyDay[todayMillis]
        val foodsToday = foodsAndMoodDuringToday?.first ?: listOf()
        val moodToday = foodsAndMoodDuringToday?.second ?: listOf()

        return if (isDayComplete(foodsToday, moodToday)) {
            StreakStatus.Complete(streakAmount)
        } else if (foodsToday.isEmpty()) {
            StreakStatus.NoFood(streakAmount)
        } else if (moodToday.isEmpty()) {
            StreakStatus.NoMood(streakAmount)
        } else {
            StreakStatus.Empty(streakAmount)
        }
    }

    private fun isDayComplete(foods: List<Food>, health: List<Health>) =
        foods.isNotEmpty() && health.isNotEmpty()
}
