/*
 * Hosts a nested navigation area of trend screens and switches between them when the dropdown
 * section selector reports a click. setup gets the view model and the child NavHostFragment's
 * controller, setupViews registers this fragment as the section listener, and attachObservers
 * fills the selector first with default sections and then with badge-bearing ones, handing the
 * subscription to disposeOnPause. Paid sections are wrapped in a pay wall, and non-pro users are
 * sent back to the first section and the food trends screen.
 */
package com.brarora.androidapp.fooddiary.presentation.trends

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.trends.dropdown.TrendsDropDownView
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.mvpkit.core.presentation.base.BaseFragment

class TrendsFragment : BaseFragment(R.layout.fragment_trends), TrendsViewModel.TrendsSectionsListener {

    private lateinit var viewModel: TrendsViewModel
    private lateinit var navController: NavController
    /**
     * Single-top launch stops a repeated pick of the same section from stacking duplicate
     * destinations, and the fades also apply when popping back.
     */
    private val navOptions = NavOptions.Builder()
        .setLaunchSingleTop(true)
        .setEnterAnim(R.anim.fade_in)
        .setExitAnim(R.anim.fade_out)
        .setPopEnterAnim(R.anim.fade_in)
        .setPopExitAnim(R.anim.fade_out)
        .build()

    /**
     * navController is lateinit and every click handler reads it, so this has to run before any
     * section can be picked.
     */
    override fun setup() {
        viewModel = ViewModelProvider(this).get(TrendsViewModel::class.java)

        (childFragmentManager.findFragmentById(R.id.content) as NavHostFragment).apply {
            this@TrendsFragment.navController = this.navController
        }
    }

    override fun setupViews() {
        viewModel.setSectionListener(this)
    }

    override fun attachObservers() {
        disposeOnPause(viewModel.getTrendSectionsWithBadges()
            .doOnSubscribe {
                // doOnSubscribe fills the selector with the default sections before the badge
                // stream emits, so the dropdown has entries while it waits.
                requireView().findViewById<TrendsDropDownView>(R.id.sectionSelector).setSections(viewModel.defaultTrendsSections)
            }
            .subscribe { trendSections ->
                requireView().findViewById<TrendsDropDownView>(R.id.sectionSelector).setSections(trendSections)
            })
    }

    override fun onFoodInsightsClicked() {
        navController.navigate(R.id.foodTrendsFragment, null, navOptions)
    }

    override fun onIngredientInsightsClicked() {
        PayWallUtils.payWall("ingredientTrends") {
            navController.navigate(R.id.ingredientTrendsFragment, null, navOptions)
        }

        // This runs straight after the pay wall call, whatever that call did, so for non-pro users
        // it overrides the paid section with food trends.
        goBackIfNotPro()
    }

    override fun onAllergenInsightsClicked() {
        PayWallUtils.payWall("allergenTrends") {
            navController.navigate(R.id.allergenTrendsFragment, null, navOptions)
        }

        goBackIfNotPro()
    }

    override fun onSymptomInsightsClicked() {
        PayWallUtils.payWall("symptomTrends") {
            navController.navigate(R.id.symptomTrendsFragment, null, navOptions)
        }

        goBackIfNotPro()
    }

    /**
     * Selecting index 0 and navigating to food trends together keep the dropdown and the shown
     * screen in step.
     */
    private fun goBackIfNotPro() {
        if (!PayWallUtils.isPro()) {
            requireView().findViewById<TrendsDropDownView>(R.id.sectionSelector).selectSection(0)
            navController.navigate(R.id.foodTrendsFragment, null, navOptions)
        }
    }
}
