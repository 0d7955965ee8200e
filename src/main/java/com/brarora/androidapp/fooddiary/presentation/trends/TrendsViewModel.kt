/*
 * Builds the four sections of the trends screen, each with a title, description, icon and click
 * action, either as a fixed list or as a stream that adds count badges. The badge stream combines
 * the user's food records and health records from two repositories and rebuilds all four sections
 * whenever either source emits. Clicks reach the screen only through the listener stored by
 * setSectionListener. Each section's onClick reads that listener at click time, so a listener set
 * after the sections are built still receives clicks.
 */
package com.brarora.androidapp.fooddiary.presentation.trends

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.presentation.trends.dropdown.TrendsSection
import com.brarora.androidapp.fooddiary.util.RxUtils
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * userRepository is only a constructor parameter, used to build the default repositories. Each
 * default calls getCurrentUserUuid with !!, so constructing with defaults throws
 * NullPointerException when that call returns null.
 */
class TrendsViewModel(
    userRepository: UserRepository = DefaultUserRepository(),
    private val userFoodRepository: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val userHealthRepository: UserHealthRepository = DefaultUserHealthRepository(userRepository.getCurrentUserUuid()!!)
) : ViewModel() {

    /**
     * Holds at most one listener. Every onClick uses a safe call, so a click before any listener
     * is set does nothing.
     */
    private var sectionListener: TrendsSectionsListener? = null

    /**
     * Same sections and order as getTrendSectionsWithBadges, but no badgeText is set, so the
     * screen can show this list before any counts exist.
     */
    val defaultTrendsSections: List<TrendsSection> = listOf(
        TrendsSection(
            titleRes = R.string.trends_section_title_food_trends,
            descriptionRes = R.string.trends_section_description_food_trends,
            iconRes = R.drawable.ic_cutlery,
            onClick = { sectionListener?.onFoodInsightsClicked() }
        ),
        TrendsSection(
            titleRes = R.string.trends_section_title_ingredient_trends,
            descriptionRes = R.string.trends_section_description_ingredient_trends,
            iconRes = R.drawable.ic_ingredient,
            onClick = { sectionListener?.onIngredientInsightsClicked() }
        ),
        TrendsSection(
            titleRes = R.string.trends_section_title_allergen_trends,
            descriptionRes = R.string.trends_section_description_allergen_trends,
            iconRes = R.drawable.ic_wheat,
            onClick = { sectionListener?.onAllergenInsightsClicked() }
        ),
        TrendsSection(
            titleRes = R.string.trends_section_title_symptom_trends,
            descriptionRes = R.string.trends_section_description_symptom_trends,
            iconRes = R.drawable.ic_symtpom,
            onClick = { sectionListener?.onSymptomInsightsClicked() }
        )
    )

    /**
     * combineLatest emits nothing until both getAll streams have emitted at least once. After
     * that, each emission from either stream is paired with the latest list from the other, and
     * all four sections are rebuilt with fresh counts.
     */
    fun getTrendSectionsWithBadges(): Observable<List<TrendsSection>> =
        RxUtils.defaultSchedulers(
            Observable.combineLatest(
                userFoodRepository.getAll(),
                userHealthRepository.getAll(),
                BiFunction { foods: List<Food>, moods: List<Health> ->

                    val ingredientsCount =
                        foods.flatMap { it.ingredients }.distinctBy { it.normalisedName() }.size
                    // Counts distinct allergens across all foods, where two allergens are the same
                    // when their normalisedName matches. For example, if food A lists allergens X
                    // and Y and food B lists Y again, the count is 2. Ingredients are counted the
                    // same way.
                    val allergensCount =
                        foods.flatMap { it.allergens }.distinctBy { it.normalisedName() }.size
                    // Symptoms come from the health records, not the foods. An empty health list
                    // gives a count of 0 and therefore no symptom badge.
                    val symptomsCount =
                        moods.flatMap { it.symptoms }.distinctBy { it.normalisedName() }.size

                    // Same four sections in the same order as defaultTrendsSections. The food
                    // section never gets a badge, and a zero count gives a null badgeText rather
                    // than "0".
                    listOf(
                        TrendsSection(
                            titleRes = R.string.trends_section_title_food_trends,
                            descriptionRes = R.string.trends_section_description_food_trends,
                            iconRes = R.drawable.ic_cutlery,
                            onClick = { sectionListener?.onFoodInsightsClicked() }
                        ),
                        TrendsSection(
                            titleRes = R.string.trends_section_title_ingredient_trends,
                            descriptionRes = R.string.trends_section_description_ingredient_trends,
                            iconRes = R.drawable.ic_ingredient,
                            badgeText = if (ingredientsCount > 0) ingredientsCount.toString() else null,
                            onClick = { sectionListener?.onIngredientInsightsClicked() }
                        ),
                        TrendsSection(
                            titleRes = R.string.trends_section_title_allergen_trends,
                            descriptionRes = R.string.trends_section_description_allergen_trends,
                            iconRes = R.drawable.ic_wheat,
                            badgeText = if (allergensCount > 0) allergensCount.toString() else null,
                            onClick = { sectionListener?.onAllergenInsightsClicked() }
                        ),
                        TrendsSection(
                            titleRes = R.string.trends_section_title_symptom_trends,
                            descriptionRes = R.string.trends_section_description_symptom_trends,
                            iconRes = R.drawable.ic_symtpom,
                            badgeText = if (symptomsCount > 0) symptomsCount.toString() else null,
                            onClick = { sectionListener?.onSymptomInsightsClicked() }
                        )
                    )
                }
            )
        )

    /**
     * Replaces any earlier listener, and keeps a reference to it for as long as this ViewModel
     * lives.
     */
    fun setSectionListener(listener: TrendsSectionsListener) {
        sectionListener = listener
    }

    /**
     * One callback per section, called from that section's onClick.
     */
    interface TrendsSectionsListener {
        /**
         * Called from the food section, which is the only section that never carries a badge.
         */
        fun onFoodInsightsClicked()
        fun onIngredientInsightsClicked()
        fun onAllergenInsightsClicked()
        fun onSymptomInsightsClicked()
    }
}
