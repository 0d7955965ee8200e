/*
 * Typed navigation helpers for the login screen's two outgoing actions, each wrapping an action ID
 * in NavDirections with no arguments; the fragment passes the same IDs straight to navigate.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.brarora.androidapp.fooddiary.R

class LoginInfoFragmentDirections private constructor() {
  companion object {
    fun actionLoginInfoFragmentToLoginRegisterFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginInfoFragment_to_loginRegisterFragment)

    fun actionLoginInfoFragmentToLoginForgotPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginInfoFragment_to_loginForgotPasswordFragment)
  }
}
