/*
 * Shows the login welcome screen, runs its Facebook, Google and guest sign-in paths, and navigates
 * to the email login and register screens. Each sign-in path ends in a Completable from
 * LoginWelcomeViewModel. Subscribing to it shows the fl_loading overlay, and the result goes
 * either to loginSuccess, which starts MainActivity as a fresh task, or to loginError, which hides
 * the overlay and shows a banner. Google results arrive through onActivityResult under
 * GOOGLE_REQUEST_CODE, and any other result is forwarded to the Facebook CallbackManager, which
 * calls the registered FacebookCallback. Subscriptions sit in a CompositeDisposable that is
 * cleared when the view is destroyed.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.flaviofaria.kenburnsview.KenBurnsView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.lb.auto_fit_textview.AutoResizeTextView
import hari.bounceview.BounceView
import io.reactivex.disposables.CompositeDisposable

class LoginWelcomeFragment : BaseLoginFragment() {
    /**
     * Collects every login subscription so onDestroyView can drop them together; clear() leaves it
     * reusable if the view is created again.
     */
    private val disposable = CompositeDisposable()
    private lateinit var viewModel: LoginWelcomeViewModel
    private lateinit var navController: NavController
    /**
     * Facebook results only reach the LoginButton callback because onActivityResult forwards
     * non-Google results to this manager.
     */
    private val facebookCallbackManager = CallbackManager.Factory.create()
    private lateinit var googleSignInClient: GoogleSignInClient


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(LoginWelcomeViewModel::class.java)
        navController = findNavController()

        // Must be assigned before the Google button is tapped, since its click listener reads
        // googleSignInClient; the options carry the ID-token request built in the view model.
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), viewModel.googleSignInOptions)
        initFields()
        attachListeners()
    }

    override fun onDestroyView() {
        // Disposing in-flight logins here keeps their callbacks from calling requireView() after
        // the view is gone, which would throw.
        disposable.clear()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the Google request code is handled here; every other result, including the Facebook
        // login activity's, goes to facebookCallbackManager.
        if (requestCode == GOOGLE_REQUEST_CODE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // getResult throws ApiException when the Google flow failed or was cancelled, which
            // lands in the catch below.
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)!!
                // The overlay becomes visible only when the Completable is subscribed, that is,
                // when the Firebase step actually starts.
                disposable.add(viewModel.googleLogin(requireActivity(), account)
                        .doOnSubscribe { requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE }
                        .subscribe({
                            loginSuccess()
                        }, {
                            loginError()
                            Log.e("error", it.message ?: "No exception")
                        }))
            } catch (e: ApiException) {
                loginError(e)
            }
        } else
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initFields() {
        // Adds the bounce touch animation to the five tappable views.
        BounceView.addAnimTo(requireView().findViewById<ImageView>(R.id.bt_facebookLogIn))
        BounceView.addAnimTo(requireView().findViewById<ImageView>(R.id.bt_googleLogIn))
        BounceView.addAnimTo(requireView().findViewById<TextView>(R.id.btAnonymousLogin))
        BounceView.addAnimTo(requireView().findViewById<AutoResizeTextView>(R.id.bt_login))
        BounceView.addAnimTo(requireView().findViewById<AutoResizeTextView>(R.id.bt_signUp))

        // The guest button label comes from the remote config key string_login_continue_as_guest
        // rather than from a local string resource.
        requireView().findViewById<TextView>(R.id.btAnonymousLogin).text = RemoteConfigManager.default.getString("string_login_continue_as_guest")

        requireView().findViewById<KenBurnsView>(R.id.kenBurns).setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.food_banner_placeholder_blur))

        // The custom Facebook image forwards its click to the Facebook LoginButton, which runs the login flow
        requireView().findViewById<ImageView>(R.id.bt_facebookLogIn).setOnClickListener {
            requireView().findViewById<LoginButton>(R.id.bt_facebook).performClick()
        }
        // The permissions come from the view model's list, email and public_profile.
        @Suppress("DEPRECATION")
        requireView().findViewById<LoginButton>(R.id.bt_facebook).setPermissions(viewModel.permissionList)

        // setFragment makes the LoginButton launch its login from this fragment, so the result
        // comes back to this fragment's onActivityResult.
        @Suppress("DEPRECATION")
        requireView().findViewById<LoginButton>(R.id.bt_facebook).setFragment(this)
        requireView().findViewById<LoginButton>(R.id.bt_facebook).registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult?) {
                // A null result or token ends quietly: the overlay was never shown, and no error
                // banner appears.
                val accessToken = result?.accessToken ?: return
                // activity?.let skips the login if the fragment is no longer attached when the
                // callback runs.
                activity?.let {
                    disposable.add(
                            viewModel.facebookLogin(it, accessToken)
                                    .doOnSubscribe { requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE }
                                    .subscribe({ loginSuccess() }, { loginError() }))
                }
            }

            // Cancelling the Facebook dialog is reported like a failure, with the same connection
            // banner.
            override fun onCancel() {
                loginError()
            }

            override fun onError(error: FacebookException) {
                loginError(error)
            }

        })

        requireView().findViewById<ImageView>(R.id.bt_googleLogIn).setOnClickListener {
            val signInIntent = googleSignInClient.signInIntent
            // The result returns to onActivityResult under GOOGLE_REQUEST_CODE (101).
            startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE)
        }
    }

    private fun attachListeners() {
        requireView().findViewById<AutoResizeTextView>(R.id.bt_login).setOnClickListener {
            navController.navigate(R.id.action_loginWelcomeFragment_to_loginInfoFragment)
        }

        requireView().findViewById<AutoResizeTextView>(R.id.bt_signUp).setOnClickListener {
            navController.navigate(R.id.action_loginWelcomeFragment_to_loginRegisterFragment)
        }

        // Guest sign-in follows the same subscribe, overlay and success-or-error path as the
        // social logins.
        requireView().findViewById<TextView>(R.id.btAnonymousLogin).setOnClickListener {
            activity?.let {
                disposable.add(viewModel.anonymousLogin(it).doOnSubscribe { requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.VISIBLE }
                        .subscribe({
                            loginSuccess()
                        }, {
                            loginError()
                        }))
            }
        }
    }

    fun loginSuccess() {
        requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the login activity and everything under it, so
        // pressing back in MainActivity does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Every failure shows the same connectivity message whatever the cause; the exception only
     * goes to Logcat, and a null logs "No exception".
     */
    fun loginError(exception: Exception? = null) {
        requireView().findViewById<FrameLayout>(R.id.fl_loading).visibility = View.GONE
        Alerts.showErrorBanner(requireActivity(), message = "Please make sure your internet connection is stable")

        Log.e("Login Error", exception?.message ?: "No exception")
    }

    companion object {
        /**
         * Request code that marks Google sign-in results in onActivityResult.
         */
        const val GOOGLE_REQUEST_CODE = 101
    }


}
