/*
 * Runs the sign-up screen: three text fields are validated live as the user types, and the sign-up
 * button submits them through LoginRegisterViewModel.register. Each watcher only sets or clears
 * the error on its TextInputLayout; the button ignores those errors, since register validates all
 * three fields again. While the request runs a loading overlay is shown; success replaces the task
 * with MainActivity, and failure hides the overlay and maps the error to a banner message. The
 * view model and NavController are set in onViewCreated before the listeners that use them are
 * attached.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.Alerts
import com.flaviofaria.kenburnsview.KenBurnsView
import com.google.android.material.textfield.TextInputLayout
import com.lb.auto_fit_textview.AutoResizeTextView

import hari.bounceview.BounceView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LoginRegisterFragment : BaseLoginFragment() {
    /**
     * Holds sign-up subscriptions; cleared in onDestroyView so no callback reaches requireView
     * after the view is gone.
     */
    private val disposable = CompositeDisposable()
    private lateinit var viewModel: LoginRegisterViewModel
    private lateinit var navController: NavController

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(LoginRegisterViewModel::class.java)
        navController = findNavController()

        initFields()
        attachListeners()
    }

    private fun initFields() {
        BounceView.addAnimTo(requireView().findViewById<AutoResizeTextView>(R.id.bt_logIn))
        BounceView.addAnimTo(requireView().findViewById<AutoResizeTextView>(R.id.bt_signUp))

        requireView().findViewById<KenBurnsView>(R.id.kenBurns).setImageDrawable(
            AppCompatResources.getDrawable(requireContext(), R.drawable.food_banner_placeholder_blur)
        )
    }

    private fun attachListeners() {
        requireView().findViewById<AutoResizeTextView>(R.id.bt_logIn).setOnClickListener {
            // Navigates with the raw action ID; LoginRegisterFragmentDirections wraps the same ID.
            navController.navigate(R.id.action_loginRegisterFragment_to_loginInfoFragment)
        }

        requireView().findViewById<EditText>(R.id.et_user).addTextChangedListener(object : TextWatcher {
            // Runs after every edit, deletions included, so the error always matches the current
            // text; assigning null removes the message.
            override fun afterTextChanged(s: Editable?) {
                val displayName = s.toString()

                // The rule comes from the view model, so this live feedback and the final check in
                // register use the same test.
                if (!viewModel.isDisplayNameValid(displayName)) {
                    requireView().findViewById<TextInputLayout>(R.id.til_user).error = viewModel.displayInvalidString
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.til_user).error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* Unused */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* Unused */ }
        })

        requireView().findViewById<EditText>(R.id.et_email).addTextChangedListener(object : TextWatcher {
            // Same pattern as the display-name watcher, using the email rule and its message.
            override fun afterTextChanged(s: Editable?) {
                val email = s.toString()

                if (!viewModel.isEmailValid(email)) {
                    requireView().findViewById<TextInputLayout>(R.id.til_email).error = viewModel.emailInvalidString
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.til_email).error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* Unused */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* Unused */ }
        })

        requireView().findViewById<EditText>(R.id.et_password).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val password = s.toString()

                if (!viewModel.isPasswordValid(password)) {
                    requireView().findViewById<TextInputLayout>(R.id.til_password).error = viewModel.passwordInvalidString
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.til_password).error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* Unused */ }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { /* Unused */ }
        })

        // Reads the field text at tap time rather than from the watchers, so a tap with flagged
        // fields still reaches register, which then fails.
        requireView().findViewById<AutoResizeTextView>(R.id.bt_signUp).setOnClickListener {
            val displayName = requireView().findViewById<EditText>(R.id.et_user).text.toString()
            val email = requireView().findViewById<EditText>(R.id.et_email).text.toString()
            val password = requireView().findViewById<EditText>(R.id.et_password).text.toString()

            disposable.add(
                viewModel.register(displayName, email, password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE }
                    .subscribe(
                        {
                            val intent = Intent(context, MainActivity::class.java)
                            // Makes MainActivity the root of a fresh task and finishes the
                            // activities already in it, so Back cannot return to sign-up; the
                            // overlay stays visible until then.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                            startActivity(intent)
                        },
                        {
                            requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE

                            // Validation failures and existing accounts get their own messages;
                            // anything else falls to the generic message, including the
                            // profane-name Exception from register.
                            val message = when (it) {
                                is InvalidDataException -> getString(R.string.login_invalid_data)
                                is AccountAlreadyExistsException -> getString(R.string.login_account_already_exists)
                                else -> getString(R.string.something_went_wrong)
                            }

                            Alerts.showErrorBanner(requireActivity(), message = message)
                        }
                    )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear, not dispose, so the container still accepts subscriptions if the view is created
        // again from the back stack.
        disposable.clear()
    }
}
