/*
 * Runs the photo flow on the food details screen for one food. The first add-photo tap opens the
 * paywall; after buy, the same tap opens a bottom sheet whose library entry starts a content
 * picker. The test answers the picker with a 1200 by 800 PNG written to the cache directory and
 * waits for the photo view to report a saved path. It then checks the copy's folder, its halved
 * size and the path cache entry kept under the food's normalised name.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.PhotoPathCache
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.foodpicture.FoodPictureCaptureView
import com.brarora.androidapp.fooddiary.presentation.fooddetails.FoodDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.find
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.startedBy
import com.brarora.androidapp.fooddiary.tap
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A photo from the gallery attached to a food, behind the paywall. */
@RunWith(RobolectricTestRunner::class)
class FoodPhotoTest {

    @Test
    fun attachingAPhotoNeedsProThenSavesAShrunkCopy() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // The food is built in memory and never stored; only its normalised name matters here, as
        // the photo path cache key.
        val food = Food(name = "Porridge", utcCreationTime = 1_718_000_000_000, notes = "", meal = Meal.BREAKFAST,
            imageUrl = null, ingredients = emptyList(), allergens = emptyList())
        // newInstance starts the screen itself, so the next intent started on the application is
        // taken and the activity is built from it.
        FoodDetailsActivity.newInstance(food)
        val controller = Robolectric.buildActivity(FoodDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val activity = controller.get()
        // Waits until the add-photo button is present in the layout.
        idle { activity.findViewById<View>(R.id.btAddPhoto) != null }

        val paywall = startedBy { tap(activity.findViewById(R.id.btAddPhoto)) }
        assertEquals(RegularPayWallActivity::class.java.name, paywall.component!!.className)
        buy(paywall)

        tap(activity.findViewById(R.id.btAddPhoto))
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<BottomSheetMenuDialogFragment>().single()
        // The library entry is found by its text inside the sheet's view.
        tap(sheet.requireView().find(activity.getString(R.string.pick_from_library))!!)
        val gallery = shadowOf(activity).nextStartedActivity
        // The test answers this standard picker intent itself with a file URI.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)

        val picked = File(app.cacheDir, "picked.png")
        // The picked image is 1200 by 800, large enough for the saved copy to be shrunk.
        picked.outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val picker = activity.findViewById<FoodPictureCaptureView>(R.id.photoPicker)
        idle { picker.getPhotoPath() != null }

        val saved = File(picker.getPhotoPath()!!)
        // Context.getDir prefixes folder names with app_, so this is the app's private foodPhotos
        // folder.
        assertEquals("app_foodPhotos", saved.parentFile!!.name)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(saved.path, it) }
        // The copy is half the picked size in each dimension: 1200×800 becomes 600×400, keeping
        // the 3:2 ratio.
        assertEquals(600 to 400, bounds.outWidth to bounds.outHeight)
        // The cache is read only after pause, the point by which the screen is expected to have
        // written the path.
        controller.pause()
        assertEquals(saved.path, PhotoPathCache.apply { loadLocal() }[food.normalisedName()])
    }
}
