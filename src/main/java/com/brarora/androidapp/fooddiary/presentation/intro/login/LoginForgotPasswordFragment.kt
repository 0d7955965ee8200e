/*
 * Forgot-password screen. The user enters an email and taps the button, which subscribes to the
 * view model's Completable. A loading overlay stays visible while that Completable runs. On
 * success, a toast confirms the reset and navigation returns to the welcome screen. On any error,
 * a banner shows the invalid-data message. All subscriptions live in one CompositeDisposable that
 * is cleared in onDestroyView, so callbacks stop reaching the view after it is gone.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.Alerts
import com.flaviofaria.kenburnsview.KenBurnsView
import es.dmoral.toasty.Toasty
import hari.bounceview.BounceView
import io.reactivex.disposables.CompositeDisposable

class LoginForgotPasswordFragment : Fragment() {

    private lateinit var viewModel: LoginForgotPasswordViewModel
    private val disposable = CompositeDisposable()
    private lateinit var navController: NavController

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        navController = findNavController()
        // ViewModelProvider(this) scopes the view model to this fragment, so it survives
        // configuration changes.
        viewModel = ViewModelProvider(this).get(LoginForgotPasswordViewModel::class.java)

        initFields()
        attachListeners()
    }

    private fun initFields() {

        view!!.findViewById<KenBurnsView>(R.id.kenBurns)
            .setImageDrawable(
                AppCompatResources.getDrawable(
                    requireActivity(),
                    R.drawable.food_banner_placeholder_blur
                )
            )

        BounceView.addAnimTo(view!!.findViewById<TextView>(R.id.bt_forgotPassword))
    }

    private fun attachListeners() {

        // Each tap starts a new request; earlier ones are not cancelled.
        view!!.findViewById<TextView>(R.id.bt_forgotPassword).setOnClickListener {

            // The email is read at tap time, so each tap validates the current text.
            val email = view!!.findViewById<EditText>(R.id.et_email).text.toString()
            // doOnSubscribe shows the overlay before the work starts. Both outcome callbacks hide
            // it again.
            disposable.add(viewModel.forgotPassword(email)
                .doOnSubscribe { view!!.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE }
                .subscribe(
                    {
                        view!!.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
                        requireActivity().run {
                            Toasty.success(
                                this,
                                getString(R.string.password_reset_email_sent)
                            ).show()
                        }
                        navController.navigate(R.id.action_loginForgotPasswordFragment_to_loginWelcomeFragment)
                    },
                    {
                        // This branch handles every error from the Completable, not only
                        // validation failures.
                        view!!.findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
                        Alerts.showErrorBanner(
                            requireActivity(),
                            message = getString(R.string.login_invalid_data)
                        )
                    }
                ))
        }
    }

    override fun onDestroyView() {
        // clear disposes pending subscriptions but leaves the container usable, so a recreated
        // view can add new ones.
        disposable.clear()
        super.onDestroyView()
    }

}
