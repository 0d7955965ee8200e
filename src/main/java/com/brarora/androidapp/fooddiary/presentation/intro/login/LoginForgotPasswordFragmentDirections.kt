/*
 * Argument-free navigation action from the forgot-password screen to the welcome screen; the
 * private constructor leaves only the companion factory.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brarora.androidapp.fooddiary.R

class LoginForgotPasswordFragmentDirections private constructor() {
  companion object {
    fun actionLoginForgotPasswordFragmentToLoginWelcomeFragment(): NavDirections =
      ActionOnlyNavDirections(R.id.action_loginForgotPasswordFragment_to_loginWelcomeFragment)
  }
}
