package com.brarora.androidapp.fooddiary.presentation.intro.login

import androidx.fragment.app.Fragment

/**
 * Common parent of the login screens hosted by nav_login.
 */
abstract class BaseLoginFragment : Fragment()
