/*
 * Serializable record of a user's uuid, premium status, app open count and email.
 */
package com.brarora.androidapp.fooddiary.domain.model

import java.io.Serializable

data class UserData(
    val uuid: String,
    val isPremium: Boolean,
    val appOpenCount: Int,
    val emailAddress: String,
) : Serializable
