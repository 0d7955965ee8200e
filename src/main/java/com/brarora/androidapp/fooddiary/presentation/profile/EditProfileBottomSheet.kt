/*
 * Bottom sheet that fills a text field with the current user's name and saves an edited name
 * through EditProfileViewModel. The view model is created in setup, the user stream fills the
 * field, and the update button saves the name, closing the sheet on success. Subscriptions go to
 * disposeOnPause.
 */
package com.brarora.androidapp.fooddiary.presentation.profile

import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.presentation.base.BaseBottomSheetDialogFragment
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.bottom_sheet_edit_profile.*

class EditProfileBottomSheet : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_edit_profile) {

    // Assigned in setup, so reading it earlier throws UninitializedPropertyAccessException.
    lateinit var viewModel: EditProfileViewModel

    override fun setup() {
        viewModel = ViewModelProvider(this).get(EditProfileViewModel::class.java)
    }

    override fun attachListeners() {
        btUpdate.setOnClickListener {
            debounce {
                val name = etName.text.toString()
                // Empty or whitespace-only names show an alert and return before anything is sent.
                if (name.isBlank()) {
                    Alerts.showValidationError(requireActivity(), getString(R.string.error_blank_name))
                    return@debounce
                }
                // Re-enabled in doFinally on success or error, so taps can't start overlapping
                // updates. The empty error handler leaves the sheet open.
                btUpdate.isEnabled = false
                disposeOnPause(
                    viewModel.updateUser(name)
                        .doFinally { btUpdate.isEnabled = true }
                        .subscribe({ dismiss() }, { })
                )
            }
        }
    }

    override fun attachObservers() {
        disposeOnPause(
            viewModel.getCurrentUser().subscribe({ user -> etName.setText(user.name) }, { })
        )
    }

    override fun setupViews() {
        addBounce(btUpdate)
    }
}
