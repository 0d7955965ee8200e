/*
 * Backs the profile screen by exposing the current user and the guest flag, building the tool
 * tiles, and running logout, account deletion and data export as Rx streams on the default
 * schedulers. Each tile carries its own click action: it opens a screen, shows the pay wall,
 * shares the app, or hands control back to the host through the callback set by
 * setToolItemCallback. Account deletion chains the remote delete, the user data delete and then
 * logout, and logout also clears the local food caches.
 */
package com.brarora.androidapp.fooddiary.presentation.profile

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.LoggedFoodCache
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserDataRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.User
import com.brarora.androidapp.fooddiary.domain.repository.UserDataRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.export.ExportDataUseCase
import com.brarora.androidapp.fooddiary.presentation.profile.ProfileToolsAdapter.ToolItem
import com.brarora.androidapp.fooddiary.presentation.profile.tools.FeedbackActivity
import com.brarora.androidapp.fooddiary.presentation.profile.tools.PrivacyPolicyActivity
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.RxUtils.defaultSchedulers
import com.brarora.androidapp.fooddiary.util.shareApp
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The food and health repository defaults call getCurrentUserUuid with !!, so building this view
 * model with those defaults throws when there is no current user uuid.
 */
class ProfileViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val userDataRepository: UserDataRepository = DefaultUserDataRepository(),
    private val foodRepository: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val moodRepository: UserHealthRepository = DefaultUserHealthRepository(userRepository.getCurrentUserUuid()!!),
    private val exportDataUseCase: ExportDataUseCase = ExportDataUseCase()
) : ViewModel() {

    /**
     * Stays null until setToolItemCallback runs, so an export click before then passes the pay
     * wall but does nothing.
     */
    private var toolItemCallback: ToolItemActivityCallbacks? = null

    fun setToolItemCallback(callback: ToolItemActivityCallbacks) {
        toolItemCallback = callback
    }

    fun isGuest(): Boolean = userRepository.isGuest()

    fun getCurrentUser(): Observable<User> {
        return userRepository.getCurrentUserObservable().defaultSchedulers()
    }

    fun getToolItems(): List<ToolItem> {
        val items = mutableListOf<ToolItem>()

        items.add(ToolItem(R.string.achievements, R.drawable.ic_circle_trophy, true) {
        })

        // The premium tile is added only for users who are not pro, so the list holds six tiles
        // for them and five for pro users.
        if (!PayWallUtils.isPro()) {
            items.add(ToolItem(R.string.premium, R.drawable.ic_crown_gold, backgroundColorRes = R.color.digestion_chart) {
                PayWallUtils.payWall("profilePremiumButton") {}
            })
        }

        items.addAll(
            listOf(
        ToolItem(R.string.feedback, R.drawable.ic_circle_feedback) {
            com.brarora.mvpkit.core.util.tools.debounce {
                BaseApplication.startActivity(FeedbackActivity::class.java)
            }
        },
        ToolItem(R.string.privacy_policy, R.drawable.ic_circle_privacy_policy) {
            com.brarora.mvpkit.core.util.tools.debounce {
                BaseApplication.startActivity(PrivacyPolicyActivity::class.java)
            }
        },
        ToolItem(R.string.export_data, R.drawable.ic_pdf, isPremiumOnly = true, backgroundColorRes = R.color.red) {
            // onExportClicked runs only if payWall invokes this lambda.
            PayWallUtils.payWall("exportData") {
                toolItemCallback?.onExportClicked()
            }
        },
        ToolItem(R.string.share_app, R.drawable.ic_circle_share) {
            com.brarora.mvpkit.core.util.tools.debounce {
                shareApp()
            }
        }
            )
        )
        return items
    }

    /**
     * andThen clears the caches only after the repository logout completes, and a logout error
     * skips the clearing.
     */
    fun logout(): Completable {
        return userRepository.logout()
            .defaultSchedulers()
            .andThen(Completable.fromAction {
                LoggedFoodCache.clearLocal()
                SafeFoodCache.clearLocal()
            })
    }

    /**
     * The uuid argument is read while the chain is built, before deleteCurrentUser runs, and !!
     * throws at once if it is null. Each step starts after the previous one completes, and an
     * error stops the rest, so a failed data delete leaves the user logged in.
     */
    fun deleteAccount(): Completable {
        return userRepository.deleteCurrentUser()
            .andThen(userDataRepository.deleteUserData(userRepository.getCurrentUserUuid()!!))
            .andThen(logout())
            .defaultSchedulers()
    }

    fun getExportDataStatus(activity: AppCompatActivity): Observable<ExportDataUseCase.ExportStatus> {
        // combineLatest waits until both repositories have emitted, then pairs their latest lists
        // and emits again whenever either changes. flatMap starts a new export for each pair
        // without cancelling earlier ones.
        return Observable.combineLatest(
            foodRepository.getAll(),
            moodRepository.getAll()
        ) { foods, healths -> foods to healths }
            .flatMap {
                exportDataUseCase.invoke(
                    activity,
                    it.first,
                    it.second
                )
            }
            .defaultSchedulers()
    }

    /**
     * Lets the view model pass the export click to the screen, which holds the activity that
     * getExportDataStatus needs.
     */
    interface ToolItemActivityCallbacks {

        fun onExportClicked()

    }
}
