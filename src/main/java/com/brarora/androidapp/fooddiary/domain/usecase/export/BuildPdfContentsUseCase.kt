/*
 * Renders food and health logs into one HTML document string. Each call clears the shared
 * htmlBuilder, appends elements in order and returns the generated HTML, so calls on one instance
 * must not overlap. The page starts with a logo, a store link with a rule and a title. It then
 * lists logs day by day in ascending date order, with each day's foods section followed by its
 * moods section. Food logs first pass through getFoodAndIngredientsUseCase and are then mixed with
 * the health logs before grouping.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.export

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.usecase.export.HtmlBuilder.*
import com.brarora.androidapp.fooddiary.domain.usecase.log.GetFoodAndIngredientsUseCase
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.mvpkit.core.presentation.base.BaseApplication.Companion.getString

import org.joda.time.DateTime

class BuildPdfContentsUseCase(
        private val getFoodAndIngredientsUseCase: GetFoodAndIngredientsUseCase = GetFoodAndIngredientsUseCase(),
        private val htmlBuilder: HtmlBuilder = HtmlBuilder()
) {

    operator fun invoke(foods: List<Food>, health: List<Health>): String {
        // Drops elements left over from the previous call; without this, each export would repeat
        // earlier output.
        htmlBuilder.clear()
        val foodsAndIngredients = getFoodAndIngredientsUseCase.invoke(foods)

        HtmlImage("logo_with_text.svg")
                .br()
                .center()
                .br()
                .addTo(htmlBuilder)
        HtmlLink(
                text = getString(R.string.exported_pdf_download_cta),
                href = "https://play.google.com/store/apps/details?id=com.brarora.androidapp.fooddiary"
        ).center().br().line().addTo(htmlBuilder)

        HtmlTitle(title = getString(R.string.exported_pdf_title)).center().br().addTo(htmlBuilder)

        // Add logs grouped by day:
        (foodsAndIngredients + health)
                .groupBy { it.creationDateTime().withTimeAtStartOfDay().millis }
                .entries
                .sortedBy { it.key }
                .forEach { (dayStartInMillis, logs) ->
                    val day = DateTime(dayStartInMillis)
                    // Each group holds both kinds of log for one day, keyed by creation time at
                    // the start of that day. For example, entries at 08:00 and 21:30 on the same
                    // date share a key. Splitting the group and sorting by utcCreationTime orders
                    // the entries within the day.
                    val dailyFoods = logs.filterIsInstance<Food>().sortedBy { it.utcCreationTime }
                    val dailyHealth = logs.filterIsInstance<Health>().sortedBy { it.utcCreationTime }
                    HtmlDateHeader(TimeUtils.getDateString(day)).prebr().addTo(htmlBuilder)

                    // The heading is written only for days that have foods, so a moods-only day
                    // gets no empty Foods section.
                    if (dailyFoods.isNotEmpty()) {
                        HtmlSectionSubTitle(getString(R.string.foods)).prebr().br().addTo(htmlBuilder)
                    }
                    dailyFoods.forEach { food ->
                        HtmlLargeLabelText(
                                label = TimeUtils.getFormattedTimeString(food.creationDateTime()),
                                text = food.capitalizedName()
                        ).addTo(htmlBuilder)
                        // Ingredient and allergen rows appear only when their lists are non-empty,
                        // with items joined by commas.
                        if (food.ingredients.isNotEmpty()) {
                            HtmlLabelText(getString(R.string.ingredients), food.ingredients.joinToString(", ") { it.capitalizedName() }).addTo(htmlBuilder)
                        }
                        if (food.allergens.isNotEmpty()) {
                            HtmlLabelText(getString(R.string.allergens), food.allergens.joinToString(", ") { it.capitalizedName() }).addTo(htmlBuilder)
                        }
                        // isNotBlank also skips notes that contain only whitespace.
                        if (food.notes.isNotBlank()) {
                            HtmlLabelText(getString(R.string.notes), food.notes).addTo(htmlBuilder)
                        }
                        // A spacer after each entry separates consecutive foods.
                        HtmlEmpty().br().addTo(htmlBuilder)
                    }

                    if (dailyHealth.isNotEmpty()) {
                        HtmlSectionSubTitle(getString(R.string.moods)).prebr().br().addTo(htmlBuilder)
                    }
                    // Each health entry is headed by the name of its median rating, followed by
                    // one row for each wellbeing metric.
                    dailyHealth.forEach { health ->
                        HtmlLargeLabelText(
                                label = TimeUtils.getFormattedTimeString(health.creationDateTime()),
                                text = getString(health.medianLogRating().nameRes)
                        ).addTo(htmlBuilder)
                        health.wellbeing.metrics.forEach { metric ->
                            HtmlLabelText(getString(metric.type.nameRes), getString(metric.rating.nameRes)).addTo(htmlBuilder)
                        }
                        if (health.symptoms.isNotEmpty()) {
                            HtmlLabelText(getString(R.string.symptoms), health.symptoms.joinToString(", ") { it.capitalizedName() }).addTo(htmlBuilder)
                        }
                        if (health.notes.isNotBlank()) {
                            HtmlLabelText(getString(R.string.notes), health.notes).addTo(htmlBuilder)
                        }
                        HtmlEmpty().br().addTo(htmlBuilder)
                    }
                }
        return htmlBuilder.generateHtml()
    }
}
