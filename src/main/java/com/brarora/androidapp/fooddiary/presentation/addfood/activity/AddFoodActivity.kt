/*
 * Lets the user log a new food entry, or edit or delete an existing one, with the form filled from
 * intent extras: a Food switches the screen into update mode, a FoodTemplate fills it in, and
 * AddFoodOptions choose the date picker mode and whether the barcode scanner opens at once. setup
 * creates the view model that the other lifecycle hooks use. Form values go into AddFoodViewModel
 * calls that return Rx streams, whose subscriptions are tied to destroy or pause, and any
 * successful write ends with result 11 and finish. Barcode scans return through onActivityResult,
 * must pass the UPC check, and are looked up, then fed into the same template-filling path as a
 * tapped suggestion.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity

import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.usecase.qr.CheckBarcodeUsecase
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.allergenpicker.CreateAllergenBottomSheetFragment
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.presentation.common.DatePickerView
import com.brarora.androidapp.fooddiary.presentation.common.zxing.CaptureActivityPortrait
import com.brarora.androidapp.fooddiary.presentation.onboarding.CoreLoopSpotlightController
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.core.util.tools.doOnce
import com.brarora.mvpkit.core.util.tools.getSpotlightHighlight
import com.brarora.mvpkit.core.util.tools.hideKeyboard
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.zxing.integration.android.IntentIntegrator
import dev.shreyaspatil.MaterialDialog.MaterialDialog
import kotlinx.android.synthetic.main.activity_add_food.*
import org.joda.time.DateTime

class AddFoodActivity : MoodBitesActivity(R.layout.activity_add_food) {
    /**
     * Assigned in setup; reading it from any hook that runs before setup would throw an
     * uninitialized-property error.
     */
    private lateinit var viewModel: AddFoodViewModel
    /**
     * One sheet instance, created with the activity, is reused for every add-allergen tap; its
     * save listener is attached in attachListeners.
     */
    private val createAllergenBottomSheet = CreateAllergenBottomSheetFragment()
    private val analyticsManager = AnalyticsManager.default

    override fun setup() {
        viewModel = ViewModelProvider(this).get(AddFoodViewModel::class.java)
        // The scanner is launched straight from setup when the caller asks for it, and the
        // spotlight check in setupViews skips its hint in that case.
        if (options?.openScanQR == true) {
            startScanQRFlow()
        }
    }

    override fun setupViews() {
        addBounce(btAddFood, btAddMoreFood, btDelete, btScanBarcode)
        // time is recomputed from the intent on each read, so these two calls may resolve "now" a
        // few milliseconds apart when no date is supplied.
        mealSelection.setupWithTime(time)
        datePicker.setDate(time)
        // With no options extra (the edit intent), the picker keeps whatever default mode it has.
        options?.run {
            datePicker.setPickerMode(
                if (isDatePickerInDateSelectMode)
                    DatePickerView.DisplayMode.DATE
                else DatePickerView.DisplayMode.TIME
            )
        }

        // An existing food wins over a suggested template, so update mode never starts from a
        // template.
        val updateFood = foodToUpdate
        if (updateFood != null) {
            setupWithUpdateFood(updateFood)
        } else {
            val template = suggestedFood
            if (template != null) {
                setupWithTemplate(template)
            }
        }
        // The flag controls whether the scan button shows; the one-time spotlight also requires
        // the core-loop onboarding to be finished and the scanner not to have been opened
        // automatically.
        RemoteConfigManager.ABTest("isFoodScanQRCodeActive") {
            btScanBarcode.setVisibleIf(it)
            if (
                it &&
                CoreLoopSpotlightController.wasFlowCompleted() &&
                options?.openScanQR != true
            ) {
                doOnce("addFoodScanQRSpotlight") {
                    showScanQRSpotlight()
                }
            }
        }

        // Logs the start of either a create or an update flow, matching the branch the save button
        // will take.
        if (foodToUpdate == null) {
            viewModel.logCreateFoodStarted()
        } else {
            viewModel.logUpdateFoodStarted()
        }
    }

    override fun attachListeners() {
        etFoodName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                val query = editable.toString()
                // Each edit re-filters the suggestions and hides warning notes, which belong to a
                // previously chosen template.
                suggestedFoodHeader.setFilterQuery(query)
                warningNotes.setVisibility(View.GONE)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Choosing a suggestion overwrites the name, allergens and ingredients but leaves notes,
        // meal and date as they are.
        suggestedFoodHeader.setOnSuggestedFoodClickListener {
            setupWithTemplate(template = it)
        }

        btAddFood.setOnClickListener {
            if (foodToUpdate == null) {
                addFood()
            } else {
                updateFood()
            }
        }

        btDelete.setOnClickListener {
            deleteFood()
        }

        allergenPicker.setOnAllergenAddClicked {
            // The create-allergen sheet can only be reached through the paywall callback.
            PayWallUtils.payWall("createAllergen") {
                createAllergenBottomSheet.show(supportFragmentManager, ADD_ALLERGEN_BOTTOM_SHEET_TAG)
            }
        }

        // A newly created allergen is saved and the emitted result is ignored; it is expected to
        // reach the picker through the getAllergens stream.
        createAllergenBottomSheet.setListener {
            viewModel
                .saveAllergen(it)
                .subscribe()
                .disposeOnDestroy()
        }

        btScanBarcode.setOnClickListener {
            debounce {
                startScanQRFlow()
            }
        }
    }

    override fun attachObservers() {
        viewModel
            .getSuggestedFoods()
            .subscribe {
                suggestedFoodHeader.setSuggestedFoods(it)
            }
            .disposeOnDestroy()

        // setAllergens is bound on the picker, and let returns the subscription's Disposable so it
        // can be tied to destroy.
        viewModel
            .getAllergens()
            .let { allergensObs ->
                allergenPicker.run { allergensObs.subscribe(::setAllergens) }
            }
            .disposeOnDestroy()
    }

    @Deprecated("Deprecated in Java, but too bad, we need it")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ZXing returns null for request codes it did not issue, so unrelated activity results
        // pass through untouched.
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult != null) {
            // Null contents means the scan screen was closed without reading a code.
            if (scanResult.contents == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show()
            } else {
                val barcode: String = scanResult.contents
                // Only codes that pass the UPC check are looked up; any other format gets an error
                // banner.
                if (CheckBarcodeUsecase.isUpc(barcode)) {
                    getFoodByBarcode(barcode)
                } else {
                    Alerts.showErrorBanner(this, message = getString(R.string.invalid_upc))
                }
            }
        }
    }

    /**
     * Fills name, allergens and ingredients from the template; notes, meal and date are untouched.
     * The warning-notes subscription is disposed on pause, unlike the save calls.
     */
    private fun setupWithTemplate(template: FoodTemplate) {
        etFoodName.setText(template.name)
        allergenPicker.setSelectedAllergens(template.allergens)
        ingredientPicker.setIngredients(template.ingredients)
        suggestedFoodHeader.collapse()
        hideKeyboard()
        viewModel
            .getWarningNotesFor(template)
            .subscribe {
                warningNotes.setVisibleIf(it.isNotEmpty())
                warningNotes.setNotes(it)
            }
            .disposeOnPause()
    }

    /**
     * Hides scan and add-more, shows delete and relabels the button; stored allergens and
     * ingredients are converted to templates because the pickers take template lists.
     */
    private fun setupWithUpdateFood(food: Food) {
        btScanBarcode.setVisibility(View.GONE)
        suggestedFoodHeader.setLabelText(R.string.update_food_lowercase)
        etFoodName.setText(food.name)
        etNotes.setText(food.notes)
        allergenPicker.setSelectedAllergens(food.allergens.map { it.toTemplate() })
        ingredientPicker.setIngredients(food.ingredients.map { it.toTemplate() })
        suggestedFoodHeader.collapse()
        mealSelection.setMeal(food.meal)
        datePicker.setDate(food.creationDateTime())
        btAddMoreFood.setVisibility(View.GONE)
        btDelete.setVisibility(View.VISIBLE)
        btAddFood.setText(R.string.update_food)
        hideKeyboard()
    }

    /**
     * A blank name (empty or whitespace only) stops with a validation message before anything is
     * sent.
     */
    private fun addFood() {
        val name = etFoodName.text.toString()
        if (name.isBlank()) {
            val errorMessage = getString(R.string.error_blank_food_name)
            Alerts.showValidationError(this, errorMessage)
            return
        }
        val notes = etNotes.text.toString()
        val meal = mealSelection.getSelectedMeal()
        val ingredients = ingredientPicker.ingredients
        val allergens = allergenPicker.allergens
        val date = datePicker.getDate()
        // The image URL comes only from the suggested-food extra, so a template picked or scanned
        // on this screen does not supply one.
        val imageUrl = suggestedFood?.imageUrl

        viewModel
            .createFood(name, notes, meal, ingredients, allergens, imageUrl, date)
            .doOnSubscribe {
                btAddFood.setLoading(true)
                btAddMoreFood.setVisibility(View.GONE)
            }
            .subscribe(
                {
                    // The success animation runs first; result 11 is then returned to the caller,
                    // the same code used by update and delete.
                    btAddFood.success {
                        setResult(11)
                        finish()
                    }
                },
                {
                    // foodToUpdate is null on this path, so add-more is shown again and the button
                    // can be retried.
                    btAddMoreFood.setVisibleIf(foodToUpdate == null)
                    btAddFood.setLoading(false)
                    Alerts.showErrorBanner(this)
                }
            ).disposeOnDestroy()
    }

    private fun updateFood() {
        val name = etFoodName.text.toString()
        // Unlike addFood, a blank name here returns without any message.
        if (name.isBlank()) return
        val foodId = foodToUpdate?.uuid ?: return
        val notes = etNotes.text.toString()
        val meal = mealSelection.getSelectedMeal()
        val ingredients = ingredientPicker.ingredients
        val allergens = allergenPicker.allergens
        val date = datePicker.getDate()
        // The image URL is kept from the stored food rather than from any template.
        val imageUrl = foodToUpdate?.imageUrl

        // Named arguments map the form values onto the view model call; the stored uuid decides
        // which entry is rewritten.
        viewModel.updateFood(
            uuid = foodId,
            name = name,
            notes = notes,
            meal = meal,
            ingredients = ingredients,
            allergens = allergens,
            imageURL = imageUrl,
            logDate = date
        ).doOnSubscribe {
            btAddFood.setLoading(true)
            btDelete.setVisibility(View.GONE)
        }.subscribe(
            {
                btAddFood.success {
                    setResult(11)
                    finish()
                }
            },
            {
                btDelete.setVisibleIf(foodToUpdate != null)
                btAddFood.setLoading(false)
                Alerts.showErrorBanner(this)
            }
        ).disposeOnDestroy()
    }

    private fun deleteFood() {
        // Nothing happens without a uuid; otherwise a confirmation dialog guards the delete.
        val foodId = foodToUpdate?.uuid ?: return
        MaterialDialog.Builder(this)
            .setTitle(getString(R.string.delete_food))
            .setMessage(getString(R.string.are_you_sure_delete_food))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.delete)) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // The delete only starts after the dialog is dismissed, and it reuses the save
                // button's loading and success states.
                viewModel
                    .deleteFood(foodId)
                    .doOnSubscribe {
                        btAddFood.setLoading(true)
                        btDelete.setVisibility(View.GONE)
                    }
                    .subscribe(
                        {
                            btAddFood.success {
                                setResult(11)
                                finish()
                            }
                        },
                        {
                            btDelete.setVisibility(View.VISIBLE)
                            btAddFood.setLoading(false)
                            Alerts.showErrorBanner(this)
                        }
                    ).disposeOnDestroy()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .build()
            .show()
    }

    /**
     * A loading overlay covers the lookup; a found template is logged under its sanitized name and
     * then fills the form.
     */
    private fun getFoodByBarcode(barcode: String) {
        loading.setVisibility(View.VISIBLE)
        viewModel
            .getFoodByQR(barcode)
            .subscribe(
                {
                    loading.setVisibility(View.GONE)
                    analyticsManager.logEvent("createdBarcodeFood", "title" to it.sanitizedName())
                    setupWithTemplate(template = it)
                },
                {
                    loading.setVisibility(View.GONE)
                    Alerts.showErrorBanner(this@AddFoodActivity, message = "Sorry, we couldn't find that food")
                }
            ).disposeOnDestroy()
    }

    private fun startScanQRFlow() {
        analyticsManager.logEvent("scanFoodBarcode")
        // Starts the scan with sound off and a locked portrait capture screen; the result comes
        // back through onActivityResult.
        IntentIntegrator(this)
            .setBeepEnabled(false)
            .setOrientationLocked(true)
            .setCaptureActivity(CaptureActivityPortrait::class.java)
            .initiateScan()
    }

    private fun showScanQRSpotlight() {
        // A single-target hint on the scan button; a tap outside the circle counts as a cancel,
        // and the sequence still ends cleanly.
        TapTargetSequence(this)
            .targets(
                getSpotlightHighlight(
                    target = btScanBarcode,
                    title = R.string.spotlight_add_food_scan_qr_title,
                    descriptionText = R.string.spotlight_add_food_scan_qr
                )
            )
            .considerOuterCircleCanceled(true)
            .continueOnCancel(true)
            .start()
    }

    /**
     * Uses the food's creation time when a food with a non-null time is passed, otherwise
     * DATE_EXTRA, otherwise the current time. For example, the edit intent carries no DATE_EXTRA,
     * so a food with no creation time falls back to now.
     */
    private val time: DateTime
        get() {
            val food = intent.getParcelableExtra<Food>(FOOD_EXTRA)
            if (food != null) {
                val time = food.creationDateTime()
                if (time != null) {
                    return time
                }
            }
            val millis = intent.getLongExtra(DATE_EXTRA, DateTime.now().millis)
            return DateTime(millis)
        }

    /**
     * These getters read the intent on every access and cache nothing, so each call gets a fresh
     * parcel read.
     */
    private val foodToUpdate: Food?
        get() {
            return intent.getParcelableExtra(FOOD_EXTRA)
        }

    private val suggestedFood: FoodTemplate?
        get() {
            return intent.getParcelableExtra(SUGGESTED_FOOD_EXTRA)
        }

    private val options: AddFoodOptions?
        get() {
            return intent.getParcelableExtra(OPTIONS)
        }

    /**
     * A hand-written Parcelable; writeToParcel and createFromParcel must keep the same field
     * order.
     */
    data class AddFoodOptions constructor(
        val isDatePickerInDateSelectMode: Boolean = false,
        val openScanQR: Boolean = false
    ) : Parcelable {

        /**
         * Each Boolean is stored as an int, 1 for true and 0 for false, first the date-mode flag
         * and then the scan flag.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (isDatePickerInDateSelectMode) 1 else 0)
            parcel.writeInt(if (openScanQR) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<AddFoodOptions> {
                // Reads the ints in the order they were written; any nonzero value is taken as
                // true.
                override fun createFromParcel(parcel: Parcel): AddFoodOptions {
                    return AddFoodOptions(
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )
                }

                override fun newArray(size: Int): Array<AddFoodOptions?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Intent extra keys; FOOD_EXTRA being present is what selects update mode.
     */
    companion object {
        private const val FOOD_EXTRA = "food-extra"
        private const val DATE_EXTRA = "date-extra"
        private const val OPTIONS = "options"
        private const val SUGGESTED_FOOD_EXTRA = "suggested-food-extra"
        private const val ADD_ALLERGEN_BOTTOM_SHEET_TAG = "bottom_sheet_tag"

        /**
         * Create-mode intent: a date and options but no food, so the save button adds a new entry.
         */
        fun newInstance(
            dateTimeMillis: Long = DateTime.now().millis,
            options: AddFoodOptions = AddFoodOptions(),
            context: Context = BaseApplication.appContext
        ): Intent {
            return Intent(context, AddFoodActivity::class.java)
                .apply {
                    putExtra(DATE_EXTRA, dateTimeMillis)
                    putExtra(OPTIONS, options)
                }
        }

        /**
         * Edit-mode intent: only the food is passed, so the time comes from the food and options
         * stay null.
         */
        fun newInstance(
            food: Food,
            context: Context = BaseApplication.appContext
        ): Intent {
            return Intent(context, AddFoodActivity::class.java)
                .apply {
                    putExtra(FOOD_EXTRA, food)
                }
        }

        /**
         * Create-mode intent with the form filled from the template, whose image URL is also the
         * one saved.
         */
        fun newInstance(
            foodTemplate: FoodTemplate,
            dateTimeMillis: Long,
            options: AddFoodOptions = AddFoodOptions(),
            context: Context = BaseApplication.appContext
        ): Intent {
            return Intent(context, AddFoodActivity::class.java)
                .apply {
                    putExtra(DATE_EXTRA, dateTimeMillis)
                    putExtra(OPTIONS, options)
                    putExtra(SUGGESTED_FOOD_EXTRA, foodTemplate)
                }
        }
    }
}
