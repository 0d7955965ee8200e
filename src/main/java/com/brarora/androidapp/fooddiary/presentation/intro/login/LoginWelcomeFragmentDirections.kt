/*
 * Provides typed navigation actions out of the login welcome screen. Each factory wraps one action
 * ID in an ActionOnlyNavDirections that carries no arguments, ready for NavController.navigate.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.brarora.androidapp.fooddiary.R

/**
 * The private constructor leaves only the companion factories usable.
 */
class LoginWelcomeFragmentDirections private constructor() {
    companion object {
        fun actionLoginWelcomeFragmentToLoginRegisterFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_loginWelcomeFragment_to_loginRegisterFragment)
        fun actionLoginWelcomeFragmentToLoginInfoFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_loginWelcomeFragment_to_loginInfoFragment)
    }
}
