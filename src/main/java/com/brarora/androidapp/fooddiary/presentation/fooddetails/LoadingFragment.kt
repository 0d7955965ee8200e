/*
 * A fragment that only inflates the loading layout. The activity navigates away from it.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseFragment

class LoadingFragment : BaseFragment(R.layout.fragment_loading)
