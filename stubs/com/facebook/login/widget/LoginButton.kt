// Stand-in for com.facebook.login.widget.LoginButton (the Facebook SDK, a sign-in service, is not used
// here): a button whose click logs in through the LoginManager stand-in and hands the local token to
// the registered callback.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle,
) : Button(context, attrs, defStyleAttr) {

    private var permissions: List<String> = emptyList()
    private var callback: FacebookCallback<LoginResult>? = null

    init {
        setOnClickListener { LoginManager.getInstance().logIn(permissions, callback) }
    }

    fun setPermissions(permissions: List<String>) {
        this.permissions = permissions
    }

    /**
     * The real button starts its login screen from this fragment; the local login needs no screen.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setFragment(fragment: Fragment) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }
}
