/*
 * A compound view that shows a compact chip with a time and a meal icon, and expands into a time
 * picker and meal selector when tapped. setup must run before the chip is shown or any button is
 * pressed, because baseDate and selectedMeal are lateinit and setupChip reads both. Select writes
 * the picker's hour and minute and the chosen meal into that state, reports them through
 * onSelectionMade and redraws the chip. Cancel discards the unconfirmed meal choice.
 * isPickerExpanded keeps expand and hide from running twice in a row.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.meal.SelectPreferredMealUseCase
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.core.util.tools.hideKeyboard
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.view_meal_time_picker.view.*

import org.joda.time.DateTime

class TimePickerChipView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val userConfig = UserConfig()
    private val selectPreferredMealUseCase = SelectPreferredMealUseCase()

    private var isPickerExpanded = false

    private lateinit var baseDate: DateTime
    private lateinit var selectedMeal: Meal

    var onSelectionMade: (Meal, DateTime) -> Unit = { _, _ -> }
    var onChipClick: () -> Unit = {}
    var onCancelled: () -> Unit = {}

    init {
        inflate(context, R.layout.view_meal_time_picker, this)
        setupViews()
        attachListeners()
    }

    override fun isEnabled(): Boolean {
        return pickerChip.isEnabled
    }

    /**
     * Only the chip's enabled flag changes, and isEnabled reads it back from the chip.
     */
    override fun setEnabled(enabled: Boolean) {
        pickerChip.isEnabled = enabled
    }

    fun setup(baseDateTime: DateTime) {
        this.baseDate = DateTime(baseDateTime)
        // The starting meal is chosen from the time passed in, not from any user input.
        selectedMeal = selectPreferredMealUseCase(baseDateTime)

        setupChip()
    }

    /**
     * Returns a copy, and the value changes only when Select is pressed.
     */
    val selectedDateTime: DateTime get() {
        return DateTime(baseDate)
    }

    fun getSelectedMeal(): Meal {
        return selectedMeal
    }

    private fun setupViews() {
        timePicker.setIs24HourView(userConfig.is24HourMode())

        addSmallBounce(btCancel, btSelect, pickerChip)
    }

    private fun attachListeners() {
        pickerChip.setOnClickListener {
            debounce {
                onChipClick()

                expandPicker()
                hideKeyboard()
            }
        }
        btCancel.setOnClickListener {
            hidePicker()
            onCancelled()
            // Resets the selector to the last confirmed meal, so a choice made before Cancel is
            // not shown the next time the picker opens.
            mealSelection.setMeal(selectedMeal)
        }

        btSelect.setOnClickListener {
            selectedMeal = mealSelection.getSelectedMeal()

            // Only the hour and minute are replaced, so the date from setup is kept. For example,
            // a base of 08:30 with the picker at 19:05 becomes 19:05 on the same day.
            baseDate = baseDate.withHourOfDay(timePicker.hour).withMinuteOfHour(timePicker.minute)
            onSelectionMade(selectedMeal, baseDate)

            setupChip()

            hidePicker()
        }
    }

    private fun setupChip() {
        tvChipTime.text = TimeUtils.getFormattedTimeString(baseDate)
        ivMeal.setImageResource(selectedMeal.iconRes)
        ivMeal.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(selectedMeal.colorRes))
    }

    internal fun expandPicker() {
        if (isPickerExpanded) {
            return
        }

        isPickerExpanded = true

        // Each scale starts from the current value, so an animation that was cut short resumes
        // from where it stopped. The picker waits 600 ms while the chip shrinks right away.
        ViewAnimator.animate(picker)
            .scaleX(picker.scaleX, 1.0f)
            .scaleY(picker.scaleY, 1.0f)
            .duration(300)
            .startDelay(600)
            .onStart {
                picker.visibility = View.VISIBLE
            }
            .start()

        ViewAnimator.animate(pickerChip)
            .scaleX(pickerChip.scaleX, 0.0f)
            .scaleY(pickerChip.scaleY, 0.0f)
            .duration(300)
            .start()
    }

    private fun hidePicker() {
        if (!isPickerExpanded) {
            return
        }

        isPickerExpanded = false

        ViewAnimator.animate(picker)
            .scaleX(picker.scaleX, 0.0f)
            .scaleY(picker.scaleY, 0.0f)
            .duration(300)
            .onStop {
                // The picker becomes GONE only after the shrink ends, so it stays visible while it
                // animates and takes no layout space afterwards.
                picker.visibility = View.GONE
            }
            .start()

        ViewAnimator.animate(pickerChip)
            .scaleX(pickerChip.scaleX, 1.0f)
            .scaleY(pickerChip.scaleY, 1.0f)
            .duration(300)
            .start()
    }
}
