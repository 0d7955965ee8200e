/*
 * Identifies screens for navigation and button-tap events. Each object supplies the name string
 * sent under the screen key. Some objects also carry string constants that name buttons or items
 * within that screen. The objects are singletons, so each screen has exactly one instance that
 * callers share.
 */
package com.brarora.androidapp.fooddiary.util.analytics

interface Screen {
    /**
     * This is the value reported as the screen parameter, so changing it changes the recorded
     * screen string.
     */
    val name: String

    object Main : Screen {
        override val name = "MAIN"

        /**
         * These are plain string constants, and the button parameter of logButtonTap takes strings
         * like this one.
         */
        const val HeaderPremiumButton = "headerPremiumButton"
    }

    object Diary : Screen {
        override val name = "DIARY"
    }

    object Calendar : Screen {
        override val name = "CALENDAR"
    }

    object Stories : Screen {
        override val name = "STORIES"

        const val PremiumStory = "premiumStory"
    }

    object Trends : Screen {
        override val name = "TRENDS"

        /**
         * The value differs from the constant's name, so match reported data by the string, not by
         * FoodTrends.
         */
        const val FoodTrends = "trendsDetails"
        const val IngredientTrends = "ingredientTrends"
        const val IngredientTrendsItem = "ingredientTrendsItem"
        const val SymptomTrends = "symptomTrends"
        const val SymptomTrendsItem = "symptomTrendsItem"
        const val AllergenTrends = "allergenTrends"
        const val AllergenTrendsItem = "allergenTrendsItem"
    }

    object Profile : Screen {
        override val name = "PROFILE"

        const val ExportDataButton = "exportData"
        const val PremiumButton = "profilePremiumButton"
    }

    object FoodDetails : Screen {
        override val name = "FOOD_DETAILS"
    }

    object AddFood : Screen {
        override val name = "ADD_FOOD"

        const val AddFoodPhotoKey = "addFoodPhoto"
        const val WarningNoteKey = "warningNote"
        const val CreateAllergenKey = "createAllergen"
    }

    object AddMood : Screen {
        override val name = "ADD_MOOD"
    }
}
