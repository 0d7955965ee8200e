/*
 * Typed helper for the sign-up screen's one action back to login, wrapping its ID in NavDirections
 * that carry no arguments.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.brarora.androidapp.fooddiary.R

class LoginRegisterFragmentDirections private constructor() {
  companion object {
    fun actionLoginRegisterFragmentToLoginInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginRegisterFragment_to_loginInfoFragment)
  }
}
