/*
 * Inflates a profile button layout, gives its image a bounce effect, and opens ProfileActivity
 * when the image is tapped. The launch is wrapped in debounce so that several quick taps are meant
 * to start the screen only once.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.profile.ProfileActivity
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.view_profile_button.view.*

class ProfileButtonView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_profile_button, this)

        addBounce(ivProfile)

        ivProfile.setOnClickListener { _ ->
            debounce {
                context.startActivity(Intent(context, ProfileActivity::class.java))
            }
        }
    }
}
