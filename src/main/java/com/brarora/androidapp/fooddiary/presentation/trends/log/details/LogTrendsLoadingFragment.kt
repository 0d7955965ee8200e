/*
 * Fragment that only shows a loading layout before the details destination.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.details

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseFragment

class LogTrendsLoadingFragment : BaseFragment(R.layout.fragment_loading)
