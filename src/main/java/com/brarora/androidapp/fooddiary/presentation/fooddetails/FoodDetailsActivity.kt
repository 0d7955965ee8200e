/*
 * Hosts the detail screens for one Food. It reads the Food from its launch intent, shows a blurred
 * header image and the food's name, and navigates straight from the loading destination to the
 * overview fragment with that Food. The food and hasEdit getters read the intent again on each
 * access, so they always reflect the extras that newInstance set. The edit button closes this
 * screen and opens the add-food screen for the same Food. Activity results are passed on to every
 * fragment in the nav host, so the hosted fragments also receive them.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails

import android.content.Context
import android.content.Intent
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.model.getBackground
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.getUTCTime
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_food_details.*
import org.joda.time.DateTime

@Suppress("DEPRECATION")
class FoodDetailsActivity : MoodBitesActivity(R.layout.activity_food_details) {
    private lateinit var navController: NavController
    private val navHostFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment?
    }
    /**
     * Throws if the intent has no "extra_food" extra. Both newInstance overloads put it.
     */
    private val food get() = intent.getParcelableExtra<Food>("extra_food")!!
    /**
     * Defaults to true, so the FoodTemplate overload, which sets no "has_edit" extra, shows the
     * edit button.
     */
    private val hasEdit get() = intent.getBooleanExtra("has_edit", true)

    override fun setup() {
        // Requires a NavHostFragment at R.id.content. If it is missing, this line throws.
        navController = navHostFragment!!.navController
        navController.navigate(
            LoadingFragmentDirections.actionLoadingFragmentToFoodDetailsOverviewFragment(food),
        )
    }

    override fun setupViews() {
        super.setupViews()
        addBounce(btEdit)
        btEdit.setVisibleIf(hasEdit)
        // Reads the extra once, instead of unparceling it again for each use below.
        val food = this.food
        Glide.with(this)
            .load(food.getBackground()?.get())
            .centerCrop()
            .transform(BlurTransformation(10, 3))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(ivHeader)
        tvName.text = food.name
    }

    override fun attachListeners() {
        btEdit.setOnClickListener {
            val food = this.food
            // Calling finish before starting the editor means that going back from the editor does
            // not return to this screen.
            finish()
            startActivity(AddFoodActivity.newInstance(food))
        }
    }

    @Suppress("DEPRECATION", "RedundantNullableReturnType")
    @Deprecated("The new way of handling it sucks, fuck you Google")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only fragments now in the nav host's child fragment manager get the result. If there is
        // no host, the list is empty and nothing is passed on.
        navHostFragment?.childFragmentManager?.fragments.orEmpty().forEach {
            it?.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Starts the activity itself instead of returning an Intent. NEW_TASK is needed because
         * the default context is the application context, which cannot start an activity without
         * that flag.
         */
        fun newInstance(
            food: Food,
            hasEdit: Boolean = true,
            context: Context = BaseApplication.appContext,
        ) {
            val intent = Intent(context, FoodDetailsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("extra_food", food)
            intent.putExtra("has_edit", hasEdit)
            context.startActivity(intent)
        }

        fun newInstance(
            food: FoodTemplate,
            context: Context = BaseApplication.appContext,
        ) {
            val intent =
                Intent(context, FoodDetailsActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Turns the template into a Food stamped with the current UTC time and the DINNER
            // meal.
            intent.putExtra("extra_food", food.toFood(DateTime(getUTCTime()), Meal.DINNER))
            context.startActivity(intent)
        }
    }
}
