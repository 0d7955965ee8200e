/*
 * Profile screen showing the user's name and membership tier, a two-column grid of tool items, and
 * buttons for settings, profile editing, logout and account or data deletion. setup must run
 * before setupViews, attachListeners and attachObservers, because they all read the lateinit
 * viewModel. Logout and deletion first ask for confirmation in a dialog, then subscribe to a view
 * model stream; on success the app restarts at LoginActivity in a cleared task, and on error it
 * shows a banner. Every subscription is handed to disposeOnDestroy or disposeOnPause rather than
 * held in a field.
 */
package com.brarora.androidapp.fooddiary.presentation.profile

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.usecase.export.ExportDataUseCase
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.presentation.settings.SettingsActivity
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce
import dev.shreyaspatil.MaterialDialog.MaterialDialog
import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : MoodBitesActivity(R.layout.activity_profile), ProfileViewModel.ToolItemActivityCallbacks {

    private val toolsAdapter: ProfileToolsAdapter = ProfileToolsAdapter()

    lateinit var viewModel: ProfileViewModel

    // One bottom sheet instance is created with the activity and reused for every edit click.
    private val editProfileBottomSheet = EditProfileBottomSheet()

    override fun setup() {
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)

        // Registering this activity lets the view model call back into it through
        // ToolItemActivityCallbacks, which is how onExportClicked is reached.
        viewModel.setToolItemCallback(this)
    }

    override fun setupViews() {
        addBounce(
            btEdit,
            btLogout,
            btDeleteAccount,
            btSettings
        )

        // The tier label is chosen once, when the views are set up, so a later change to the pro
        // state is not shown until this runs again.
        tvUserTitle.text =
            if (PayWallUtils.isPro()) getString(R.string.premium_member) else getString(R.string.member)

        with(rvTools) {
            layoutManager = GridLayoutManager(this@ProfileActivity, 2)
            // The adapter gets its data before it is attached, so the grid's first layout already
            // has the tool items.
            toolsAdapter.setData(viewModel.getToolItems())
            adapter = toolsAdapter
        }

        // Logout is shown only to non-guests.
        btLogout.setVisibleIf(!viewModel.isGuest())
        // The flag arrives in a callback. When it is true, delete and logout are both hidden, even
        // for a non-guest whose logout was just made visible. When it is false, nothing changes,
        // so the guest check above stands.
        RemoteConfigManager.ABTest("skipLogin") { skipLogin ->
            if (skipLogin) {
                listOf<View>(
                    btDeleteAccount,
                    btLogout
                ).forEach {
                    it.visibility = View.GONE
                }
            }
        }

        // Guests see a "delete data" label, but the click still runs the same deleteAccount flow
        // below.
        btDeleteAccount.text = if (viewModel.isGuest()) {
            getString(R.string.delete_data)
        } else {
            getString(R.string.delete_account)
        }
    }

    override fun attachListeners() {
        btSettings.setOnClickListener {
            debounce {
                startActivity(Intent(this@ProfileActivity, SettingsActivity::class.java))
            }
        }

        btEdit.setOnClickListener {
            debounce {
                editProfileBottomSheet.show(supportFragmentManager, EDIT_PROFILE_BOTTOM_SHEET_TAG)
            }
        }

        btLogout.setOnClickListener {
            debounce {
                val materialDialog = MaterialDialog.Builder(this@ProfileActivity)
                    .setTitle(getString(R.string.log_out))
                    .setMessage(getString(R.string.are_you_sure_log_out))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.log_out)) { di, _ ->
                        di.dismiss()

                        // The dialog is dismissed before the logout call is subscribed. The
                        // disposable is tied to destroy, not pause, so leaving the screen briefly
                        // does not cancel the logout.
                        val logoutDisposable = viewModel.logout()
                            .subscribe({
                                // The start uses the application context, which is not an
                                // activity, so NEW_TASK is needed. CLEAR_TASK removes this screen
                                // and the rest of the back stack, so Back cannot return to a
                                // logged-out profile.
                                BaseApplication.appContext.startActivity(
                                    Intent(
                                        BaseApplication.appContext,
                                        LoginActivity::class.java
                                    ).apply {
                                        flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                                                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    }
                                )
                            }, {
                                Alerts.showErrorBanner(this@ProfileActivity)
                            })

                        disposeOnDestroy(logoutDisposable)
                    }
                    .setNegativeButton(getString(R.string.cancel)) { di, _ -> di.dismiss() }
                    .build()

                materialDialog.show()
            }
        }

        btDeleteAccount.setOnClickListener {
            debounce {
                val materialDialog = MaterialDialog.Builder(this@ProfileActivity)
                    .setTitle(getString(R.string.delete_account))
                    .setMessage(getString(R.string.delete_account_confirmation_text))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.delete_account)) { di, _ ->
                        di.dismiss()

                        val deleteAccountDisposable = viewModel.deleteAccount()
                            .subscribe({
                                // Unlike logout, this start uses the activity context, but the
                                // flags still clear the task so the deleted account's screens are
                                // gone.
                                startActivity(
                                    Intent(
                                        this@ProfileActivity,
                                        LoginActivity::class.java
                                    ).apply {
                                        flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                                                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    }
                                )
                            }, {
                                Alerts.showErrorBanner(this@ProfileActivity)
                            })

                        disposeOnDestroy(deleteAccountDisposable)
                    }
                    .setNegativeButton(getString(R.string.cancel)) { di, _ -> di.dismiss() }
                    .build()

                materialDialog.show()
            }
        }
    }

    override fun attachObservers() {
        // doOnSubscribe shows the spinner as soon as the user stream is subscribed. Both the
        // success and the error branch hide it again.
        val disposable = viewModel.getCurrentUser()
            .doOnSubscribe {
                loading.visibility = View.VISIBLE
            }.subscribe({ user ->

                loading.visibility = View.GONE
                tvUserName.text = user.name

            }, {
                loading.visibility = View.GONE
                Alerts.showErrorBanner(this@ProfileActivity)
            })
        // This subscription is disposed on pause, unlike the logout and delete ones.
        disposeOnPause(disposable)
    }

    /* Tool items callback */

    override fun onExportClicked() {
        // The activity is passed in as the context for the export. A Loading status shows the
        // spinner and Success hides it. Other status values leave the spinner as it is.
        val disposable = viewModel.getExportDataStatus(this)
            .subscribe({ status ->
                when (status) {
                    is ExportDataUseCase.ExportStatus.Loading -> loading.visibility = View.VISIBLE
                    is ExportDataUseCase.ExportStatus.Success -> loading.visibility = View.GONE
                }
            }, {
                loading.visibility = View.GONE
                Alerts.showErrorBanner(this@ProfileActivity)
            })
        disposeOnPause(disposable)
    }

    companion object {
        /**
         * This is the fragment manager tag under which the edit-profile sheet is shown.
         */
        private const val EDIT_PROFILE_BOTTOM_SHEET_TAG = "edit-profile"
    }
}
