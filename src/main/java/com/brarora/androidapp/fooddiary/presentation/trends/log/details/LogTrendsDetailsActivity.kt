/*
 * Shows the details screen for one log. It puts the log in the launching Intent and reads it back
 * as a NamedLog. It draws the log's name, blurred background and icon in the header. It passes the
 * log through a NavHostFragment, from a loading destination on to the trends details destination.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.details

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.widget.ImageView

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.background
import com.brarora.androidapp.fooddiary.domain.model.icon
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.domain.model.NamedLog
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.github.abdularis.piv.VerticalScrollParallaxImageView

import jp.wasabeef.glide.transformations.BlurTransformation

import me.grantland.widget.AutofitTextView

class LogTrendsDetailsActivity : MoodBitesActivity(R.layout.activity_trends_log_details) {

    companion object {
        private const val LOG_EXTRA = "log-extra"

        /**
         * The default context is the application context, which has no task of its own. Starting
         * an activity from it needs FLAG_ACTIVITY_NEW_TASK, so the flag is added for every caller.
         */
        fun newInstance(log: Log, context: Context = BaseApplication.appContext) {
            val intent = Intent(context, LogTrendsDetailsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Log is Parcelable, so it is stored as a Parcelable extra. The log getter later casts
            // it to NamedLog, so it must be a NamedLog too.
            intent.putExtra(LOG_EXTRA, log)

            context.startActivity(intent)
        }
    }

    private lateinit var navController: NavController

    override fun setup() {
        navController =
            (supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment)
                .navController

        // Navigation actions are resolved from the current destination, so the loading destination
        // is made current first. The details action below starts from it and carries the log as
        // its argument.
        navController.navigate(R.id.loadingFragment)
        navController.navigate(
            LogTrendsLoadingFragmentDirections
                .actionFoodTrendsLoadingFragmentToFoodTrendsDetailsTrendsFragment(log)
        )

        requestRating()
    }

    override fun setupViews() {
        // The property re-reads and casts the intent extra on each access, so it is read once
        // here.
        val log = log

        findViewById<AutofitTextView>(R.id.tvName).text = log.capitalizedName()

        if (log.background != null)
            Glide.with(this)
                .load(log.background?.get())
                .apply(RequestOptions().centerCrop())
                .transform(BlurTransformation(10, 3))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(findViewById<VerticalScrollParallaxImageView>(R.id.ivHeader))

        Glide.with(this)
            .load(log.icon?.get())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.ivIcon))
    }

    private val log: NamedLog
        get() {
            // The !! throws if the activity was started without this extra, and the cast below
            // fails if the extra is not a NamedLog.
            val logExtra = intent.getParcelableExtra<Parcelable>(LOG_EXTRA)!!

            return logExtra as NamedLog
        }
}
