/*
 * Header with a background picture: a random food photo fetched by Glide, centre-cropped and
 * cross-faded into ivHeader.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.TimeUtils

import org.joda.time.DateTime

class HeaderView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.view_header, this)

        // The cache signature is built from the current date via TimeUtils, so Glide reuses its
        // cached image until that string changes, then requests a new random photo.
        Glide.with(context)
                .load("https://source.unsplash.com/random/?food")
                .signature(ObjectKey(TimeUtils.getDateStringExtension(DateTime.now())))
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions().centerCrop())
                .into(findViewById<ImageView>(R.id.ivHeader))
    }
}
