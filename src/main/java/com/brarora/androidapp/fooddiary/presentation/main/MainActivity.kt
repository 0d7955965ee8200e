/*
 * Hosts the main screen, where a navigation bar switches a NavHostFragment between the diary,
 * stories, calendar and trends tabs, and an add button opens a circular reveal with food and mood
 * buttons. Main setup starts only after billing has initialised: onPurchasesChecked starts the
 * view model, takes the nav controller, attaches the bar's click listener and routes any launch
 * extras. The init-state observer shows or hides the loading and force-update views, and it can
 * start the generic spotlight onboarding. CoreLoopSpotlightController gets this activity as its
 * SpotlightHandler. Tab taps, app open and logged health entries are passed to it, and it calls
 * back the on… methods, which build tap-target sequences.
 */
package com.brarora.androidapp.fooddiary.presentation.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingClient
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.TrackedWellbeingMetricsCache
import com.brarora.androidapp.fooddiary.constants.AppOpenExtras
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.domain.usecase.food.AddFoodUseCase
import com.brarora.androidapp.fooddiary.lib.blurkit.BlurLayout
import com.brarora.androidapp.fooddiary.presentation.addfood.dialog.AddFoodDialog
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.common.HeaderContentsView
import com.brarora.androidapp.fooddiary.presentation.diary.SelectedDiaryDate
import com.brarora.androidapp.fooddiary.presentation.main.NavigationBarView.NavigationBarListener
import com.brarora.androidapp.fooddiary.presentation.main.NavigationBarView.SelectedButton
import com.brarora.androidapp.fooddiary.presentation.onboarding.CoreLoopSpotlightController
import com.brarora.androidapp.fooddiary.presentation.onboarding.CoreLoopSpotlightController.SpotlightHandler
import com.brarora.androidapp.fooddiary.presentation.paywall.PayWallActivity
import com.brarora.androidapp.fooddiary.presentation.stories.StoriesFragment
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.util.tools.doOnce
import com.brarora.mvpkit.core.util.tools.getSpotlightForScreen
import com.brarora.mvpkit.core.util.tools.getSpotlightHighlight
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.github.florent37.viewanimator.ViewAnimator
import io.codetail.animation.ViewAnimationUtils
import io.reactivex.Completable
import kotlinx.android.synthetic.main.activity_main.*
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlin.math.hypot
import kotlin.math.max

class MainActivity :
    PayWallActivity(R.layout.activity_main), NavigationBarListener, SpotlightHandler {

    /**
     * launchSingleTop reuses the destination already on top of the back stack, so tapping the
     * current tab again does not stack a duplicate fragment.
     */
    private val navOptions = NavOptions.Builder().setLaunchSingleTop(true).build()
    private val sharedPrefsManager = SharedPrefsManager()
    private val addFoodUseCase = AddFoodUseCase()

    private lateinit var viewModel: MainViewModel
    private lateinit var navController: NavController

    /**
     * Holds the story count from the view model's latest emission. onStoriesClick saves this count
     * so the badge comparison treats those stories as seen.
     */
    private var latestStoryCount: Int = 0

    /**
     * Created with this activity as its SpotlightHandler, so the controller's decisions come back
     * through onWelcome, onFirstFoodAdded, onFirstMoodAdded, onCalendarOpened and onTrendsOpened.
     */
    val coreLoopSpotlightController = CoreLoopSpotlightController(this)

    /**
     * The billing connection is used here only to trigger the rest of startup. Once it is
     * initialised, main setup runs and the connection is closed right away.
     */
    override fun onBillingInitialised(billingClient: BillingClient) {
        onPurchasesChecked()
        billingClient.endConnection()
    }

    override fun onPurchasesRestored() {
        HeaderContentsView.UpdateSubject.onNext(true)
    }

    /**
     * viewModel must be assigned before observeInitState subscribes to it, because that
     * subscription needs the view model to exist.
     */
    override fun setup() {
        super.setup()
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)

        observeInitState()

        doOnce("setupDefaultWellbeingMetricsX") {
            TrackedWellbeingMetricsCache.setSelection(WellbeingMetricType.getDefault())
        }
    }

    override fun setupViews() {
        blurLayout.setOnClickListener {
            collapseAdd()
        }
        addBounce(btAddFood, btAddMood)

        // Starts visible. It is hidden only when the init-state observer receives a state other
        // than Loading.
        loading.visibility = View.VISIBLE
    }

    override fun attachListeners() {
        attachLogButtonListeners()
    }

    override fun attachObservers() {
        // The badge shows whenever the saved count differs from the newly emitted one. For
        // example, saved 5 and emitted 7 shows the badge. After onStoriesClick saves 7, a later
        // emission of 7 clears it.
        viewModel.getLatestStoryCount().subscribe { newStoryCount ->
            latestStoryCount = newStoryCount
            val newStories =
                sharedPrefsManager.stories.latestSavedStoryCount != newStoryCount
            if (newStories) navigationBar.displayBadge(SelectedButton.STORIES)
            else if (!newStories) navigationBar.clearBadge(SelectedButton.STORIES)
        }.disposeOnPause()
    }

    /**
     * The order here matters. navController and the bar's click listener must be set before
     * handleDestination runs, because its "stories" branch and every tab click call
     * navigateToDestination.
     */
    private fun onPurchasesChecked() {
        viewModel.performInit()

        val fragment =
            supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment
        navController = fragment.navController
        navigationBar.setClickListener(this)

        // The map returned by AppOpenExtras.pop() decides whether the app opens on stories, the
        // mood screen or the add-food flow.
        AppOpenExtras.pop().handleDestination()

        requestAggressiveBilling()

        coreLoopSpotlightController.onAppOpen()
    }

    private fun observeInitState() {
        // This subscription lives until onDestroy. Each state hides whichever of loading and
        // forceUpdate it does not match. Every SpotlightOnboarding emission starts a new
        // onboarding sequence.
        viewModel.getInitViewState().subscribe { state ->
            loading.setVisibleIf(state is MainViewModel.InitState.Loading)
            forceUpdate.setVisibleIf(state is MainViewModel.InitState.ForceUpdate)
            if (state is MainViewModel.InitState.SpotlightOnboarding) showGenericSpotlightOnboarding()
        }.disposeOnDestroy()
    }

    /**
     * Points at the add button inside the navigation bar. tintTarget(false) leaves the button's
     * own look uncovered by the highlight.
     */
    override fun onWelcome() {
        val addButton = navigationBar.findViewById<FrameLayout>(R.id.btAdd)
        simpleSpotlightSequence(
            getSpotlightHighlight(
                addButton,
                R.string.core_loop_spotlight_welcome_title,
                R.string.core_loop_spotlight_welcome_subtitle
            ).tintTarget(false)
        )
    }

    override fun onFirstFoodAdded() {
        val addButton = navigationBar.findViewById<FrameLayout>(R.id.btAdd)
        simpleSpotlightSequence(
            getSpotlightHighlight(
                addButton,
                R.string.core_loop_spotlight_first_food_title,
                R.string.core_loop_spotlight_first_food_subtitle
            ).tintTarget(false)
        )
    }

    /**
     * Two steps: first a full-screen message, then a highlight on the calendar button, whose title
     * uses R.string.blank so only the subtitle shows.
     */
    override fun onFirstMoodAdded() {
        simpleSpotlightSequence(
            getSpotlightForScreen(
                R.string.core_loop_spotlight_first_mood_added_title,
                R.string.core_loop_spotlight_first_mood_added_subtitle
            ),
            getSpotlightHighlight(
                navigationBar.findViewById(R.id.btCalendar),
                R.string.blank,
                R.string.core_loop_spotlight_first_mood_added_2_subtitle
            )
        )
    }

    override fun onCalendarOpened() {
        simpleSpotlightSequence(
            getSpotlightForScreen(
                R.string.core_loop_spotlight_calendar_tap_1_title,
                R.string.core_loop_spotlight_calendar_tap_1_subtitle
            ),
            getSpotlightHighlight(
                navigationBar.findViewById(R.id.btTrends),
                R.string.core_loop_spotlight_second_mood_added_title,
                R.string.core_loop_spotlight_second_mood_added_subtitle
            )
        )
    }

    override fun onTrendsOpened() {
        // Three full-screen steps. Unlike simpleSpotlightSequence, this one has a listener, and
        // only onSequenceFinish reports completion to the controller. With continueOnCancel(true),
        // a cancelled step moves on to the next one, and taps on the outer circle count as
        // cancels.
        TapTargetSequence(this)
            .targets(
                getSpotlightForScreen(
                    R.string.core_loop_spotlight_trends_tap_1_title,
                    R.string.core_loop_spotlight_trends_tap_1_subtitle
                ),
                getSpotlightForScreen(
                    R.string.blank,
                    R.string.core_loop_spotlight_trends_tap_2_subtitle
                ),
                getSpotlightForScreen(
                    R.string.core_loop_spotlight_trends_tap_3_title,
                    R.string.core_loop_spotlight_trends_tap_3_subtitle
                )
            )
            .considerOuterCircleCanceled(true)
            .continueOnCancel(true)
            .listener(object : TapTargetSequence.Listener {
                override fun onSequenceFinish() {
                    coreLoopSpotlightController.onCompleted()
                }

                override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {}
                override fun onSequenceCanceled(lastTarget: TapTarget) {}
            })
            .start()
    }

    @Deprecated("The new way of handling it sucks, fuck you Google")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of 12 from the launched activity counts as a logged health entry. The
        // request code is not checked, and any other result leaves the controller untouched.
        if (resultCode == 12) {
            coreLoopSpotlightController.onHealthLogged()
        }
    }

    /**
     * Shared by the simpler onboarding steps. It has no listener, so finishing or cancelling the
     * sequence is never reported to the controller.
     */
    private fun simpleSpotlightSequence(vararg targets: TapTarget) {
        TapTargetSequence(this)
            .targets(*targets)
            .considerOuterCircleCanceled(true)
            .continueOnCancel(true)
            .start()
    }

    /**
     * Walks through the five navigation buttons in bar order and ends on the add button.
     * logSpotlightStarted is called before the sequence is built.
     */
    private fun showGenericSpotlightOnboarding() {
        viewModel.logSpotlightStarted()

        val sequence = TapTargetSequence(this).targets(
            getSpotlightHighlight(
                navigationBar.findViewById(R.id.btDiary),
                R.string.diary,
                R.string.spotlight_diary
            ),
            getSpotlightHighlight(
                navigationBar.findViewById(R.id.btCalendar),
                R.string.calendar,
                R.string.spotlight_calendar
            ),
            getSpotlightHighlight(
                navigationBar.findViewById(R.id.btTrends),
                R.string.trends,
                R.string.spotlight_trends
            ),
            getSpotlightHighlight(
                navigationBar.findViewById(R.id.btStories),
                R.string.stories,
                R.string.spotlight_stories
            ),
            getSpotlightHighlight(
                navigationBar.findViewById(R.id.btAdd),
                R.string.thats_it,
                R.string.spotlight_add
            )
        )
        // Both finishing and cancelling complete the onboarding, so the user is not shown it again
        // through the view model either way.
        sequence.listener(object : TapTargetSequence.Listener {
            override fun onSequenceFinish() {
                viewModel.completeSpotlightOnboarding()
            }

            override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {}
            override fun onSequenceCanceled(lastTarget: TapTarget?) {
                viewModel.completeSpotlightOnboarding()
            }
        }).considerOuterCircleCanceled(true).continueOnCancel(true).start()
    }

    /**
     * Returns null when there is no "destination" key. The "stories" branch does nothing unless a
     * "uuid" entry exists. That entry is cast to String and stored before navigating, so
     * StoriesFragment can find it when it opens. Unknown destinations are ignored.
     */
    private fun Map<String, Serializable>.handleDestination() = this["destination"]?.let {
        when (it) {
            "stories" -> this["uuid"]?.let { uuid ->
                StoriesFragment.highlightedStoryUuid = uuid as String
                navigationBar.clearBadge(SelectedButton.STORIES)
                navigationBar.selectButton(SelectedButton.STORIES)
                navigateToDestination(SelectedButton.STORIES)
            }
            "addMood" -> startActivity(AddHealthActivity.newInstance())
            "addFood" -> addFoodUseCase.newInstance()
            else -> Unit
        }
    }

    /**
     * The count is saved before the badge is cleared, so the next emission of the same count does
     * not bring the badge back.
     */
    override fun onStoriesClick() {
        sharedPrefsManager.stories.latestSavedStoryCount = latestStoryCount
        navigationBar.clearBadge(SelectedButton.STORIES)
        navigationBar.selectButton(SelectedButton.STORIES)
        navigateToDestination(SelectedButton.STORIES)
        collapseAdd()
    }

    override fun onDiaryClick() {
        navigateToDestination(SelectedButton.DIARY)
        navigationBar.selectButton(SelectedButton.DIARY)
        collapseAdd()
    }

    override fun onCalendarClick() {
        navigateToDestination(SelectedButton.CALENDAR)
        navigationBar.selectButton(SelectedButton.CALENDAR)
        collapseAdd()
        // The spotlight controller is told about the tap after navigation, so any spotlight it
        // starts appears over the calendar screen.
        coreLoopSpotlightController.onCalendarTap()
    }

    override fun onTrendsClick() {
        navigateToDestination(SelectedButton.TRENDS)
        navigationBar.selectButton(SelectedButton.TRENDS)
        collapseAdd()
        coreLoopSpotlightController.onTrendsTap()
    }

    override fun onAddExpand() {
        blurLayout.invalidate()
        toggleBlur()
        popAddButtons()
    }

    override fun onAddCollapse() {
        toggleBlur()
        hideAddButtons()
    }

    /**
     * Back from the diary tab closes the activity. From any other tab it goes back to the diary
     * through the normal click path, which also collapses the add menu.
     */
    override fun onBackPressed() {
        if (navigationBar.selection == SelectedButton.DIARY) finish()
        else onDiaryClick()
    }

    private fun navigateToDestination(selectedButton: SelectedButton) {
        when (selectedButton) {
            // NONE has no matching fragment, so it leaves the current destination as it is.
            SelectedButton.NONE -> return
            SelectedButton.DIARY -> navController.navigate(
                R.id.diaryFragment,
                null,
                navOptions
            )
            SelectedButton.STORIES -> navController.navigate(
                R.id.storiesFragment,
                null,
                navOptions
            )
            SelectedButton.CALENDAR -> navController.navigate(
                R.id.calendarFragment,
                null,
                navOptions
            )
            SelectedButton.TRENDS -> navController.navigate(
                R.id.trendsFragment,
                null,
                navOptions
            )
        }
    }

    /**
     * The reveal is centred on the navigation bar and reaches the farthest corner of revealLayout.
     * For example, a centre at (540, 1800) in a 1080x1920 layout gives dx=540 and dy=1800, so the
     * radius is about 1879. When isAddExpanded is true it grows from 0 to that radius; otherwise
     * it shrinks to 0.
     */
    private fun toggleBlur() {
        val location = createRect(navigationBar)
        val cx = location.centerX()
        val cy = location.centerY()
        // Taking the larger side on each axis makes the circle cover the whole layout, whichever
        // corner is farthest from the centre.
        val dx: Int = max(cx, revealLayout.width - cx)
        val dy: Int = max(cy, revealLayout.height - cy)
        val finalRadius = hypot(dx.toDouble(), dy.toDouble()).toFloat()

        val anim = ViewAnimationUtils.createCircularReveal(
            llToReveal,
            cx,
            cy,
            if (navigationBar.isAddExpanded) 0f else finalRadius,
            if (!navigationBar.isAddExpanded) 0f else finalRadius
        )
        anim.duration = 500
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The reveal layer becomes visible at the start of an expand and turns invisible
                // only at the end of a collapse, so it stays visible while it shrinks. The add
                // button is disabled for the whole 500 ms, so another toggle cannot start while
                // one is running.
                if (navigationBar.isAddExpanded) llToReveal.visibility = View.VISIBLE
                navigationBar.setAddEnabled(false)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!navigationBar.isAddExpanded) llToReveal.visibility = View.INVISIBLE
                navigationBar.setAddEnabled(true)
            }
        })
        anim.start()
    }

    /**
     * getDrawingRect gives the view's own local bounds. offsetDescendantRectToMyCoords turns them
     * into the coordinates of its direct parent, which must be a ViewGroup or the cast throws.
     */
    private fun createRect(view: View): Rect {
        val location = Rect()
        view.getDrawingRect(location)
        (view.parent as ViewGroup).offsetDescendantRectToMyCoords(view, location)
        return location
    }

    private fun popAddButtons() {
        // The buttons slide up from half a screen height below, widening and fading in over 400
        // ms. They are made visible when the animation starts, so they can be seen while they
        // move.
        ViewAnimator.animate(llAddButtons)
            .onStart { llAddButtons.visibility = View.VISIBLE }
            .translationY(resources.displayMetrics.heightPixels / 2f, 0f)
            .scaleX(0f, 1f)
            .alpha(0f, 1f)
            .duration(400)
            .start()
    }

    private fun hideAddButtons() {
        // This is the reverse of popAddButtons. The buttons are set to GONE only when the
        // animation stops, so they stay visible while they slide away.
        ViewAnimator.animate(llAddButtons)
            .onStop { llAddButtons.visibility = View.GONE }
            .translationY(0f, resources.displayMetrics.heightPixels / 2f)
            .scaleX(1f, 0f)
            .alpha(1f, 0f)
            .duration(400)
            .start()
    }

    private fun collapseAdd() {
        // The bar is collapsed first, so isAddExpanded already reads false when toggleBlur picks
        // the shrinking direction and the hide-at-end rule.
        navigationBar.collapseAdd()
        hideAddButtons()
        toggleBlur()
    }

    private fun attachLogButtonListeners() {
        // The dialog opens from a 100 ms timer, so the collapse starts before it appears. The
        // timer is disposed in onDestroy.
        btAddFood.setOnClickListener {
            collapseAdd()
            Completable.timer(100, TimeUnit.MILLISECONDS).subscribe {
                when (navigationBar.selection) {
                    // On the diary tab, food is added for the date selected there. Every other tab
                    // uses the dialog's default date.
                    SelectedButton.DIARY -> AddFoodDialog.show(SelectedDiaryDate.selectedDate)
                    else -> AddFoodDialog.show()
                }
            }.disposeOnDestroy()
        }

        btAddMood.setOnClickListener {
            collapseAdd()
            Completable.timer(100, TimeUnit.MILLISECONDS).subscribe {
                // Request code 0 is not checked in onActivityResult; only the result code decides
                // whether the controller hears about a logged entry.
                startActivityForResult(
                    AddHealthActivity.newInstance(
                        SelectedDiaryDate.selectedDate.millis,
                        viewModel.getAddMoodOptions()
                    ),
                    0
                )
            }.disposeOnDestroy()
        }
    }
}
