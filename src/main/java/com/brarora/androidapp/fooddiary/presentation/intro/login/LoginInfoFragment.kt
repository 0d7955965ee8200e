/*
 * Runs the email login screen. It inflates the layout, decorates the banner and buttons, and wires
 * clicks to navigation or to a login request. onViewCreated sets the view model and NavController
 * before initFields and attachListeners, because the click handlers use both. A login tap
 * subscribes to LoginInfoViewModel.login and shows a loading overlay; success replaces the task
 * with MainActivity, and every failure hides the overlay and shows one invalid-data banner.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.Alerts
import com.flaviofaria.kenburnsview.KenBurnsView
import com.lb.auto_fit_textview.AutoResizeTextView

import hari.bounceview.BounceView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LoginInfoFragment : BaseLoginFragment() {
    /**
     * Holds the login subscriptions so onDestroyView can cancel them before their callbacks call
     * requireView on a view that no longer exists.
     */
    private var disposable = CompositeDisposable()
    private lateinit var viewModel: LoginInfoViewModel
    private lateinit var navController: NavController

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same view model instance comes back after a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(LoginInfoViewModel::class.java)
        navController = findNavController()

        initFields()
        attachListeners()
    }

    private fun initFields() {
        requireView().findViewById<KenBurnsView>(R.id.kenBurns).setImageDrawable(
            AppCompatResources.getDrawable(requireContext(), R.drawable.food_banner_placeholder_blur)
        )

        BounceView.addAnimTo(requireView().findViewById<AutoResizeTextView>(R.id.bt_login))
        BounceView.addAnimTo(requireView().findViewById<AutoResizeTextView>(R.id.bt_signUp))
        BounceView.addAnimTo(requireView().findViewById<TextView>(R.id.bt_forgotPassword))
    }

    private fun attachListeners() {
        requireView().findViewById<AutoResizeTextView>(R.id.bt_signUp).setOnClickListener {
            navController.navigate(R.id.action_loginInfoFragment_to_loginRegisterFragment)
        }

        requireView().findViewById<TextView>(R.id.bt_forgotPassword).setOnClickListener {
            navController.navigate(R.id.action_loginInfoFragment_to_loginForgotPasswordFragment)
        }

        requireView().findViewById<AutoResizeTextView>(R.id.bt_login).setOnClickListener {
            val email = requireView().findViewById<EditText>(R.id.et_email).text.toString()
            val password = requireView().findViewById<EditText>(R.id.et_password).text.toString()

            // observeOn moves the result callbacks to the main thread, because the view model runs
            // the request on an IO thread and the callbacks change views.
            disposable.add(
                    viewModel.login(email, password)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe { requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE }
                            .subscribe(
                                    {
                                        val intent = Intent(context, MainActivity::class.java)
                                        // NEW_TASK with CLEAR_TASK makes MainActivity the root of
                                        // a fresh task and finishes the activities already in it,
                                        // so Back cannot return here; the loading overlay stays
                                        // visible meanwhile.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                                        startActivity(intent)
                                    },
                                    {
                                        // The throwable is not inspected, so validation errors and
                                        // repository failures show the same invalid-data message.
                                        requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
                                        Alerts.showErrorBanner(requireActivity(), message = getString(R.string.login_invalid_data))
                                    }
                            )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear, rather than dispose, keeps the container usable if this fragment's view is
        // created again from the back stack.
        disposable.clear()
    }
}
