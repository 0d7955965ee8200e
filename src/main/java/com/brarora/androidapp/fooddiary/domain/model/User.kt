/*
 * Holds a user's profile: uuid and name passed on to NamedItem, two picture strings, email and
 * three boolean flags.
 */
package com.brarora.androidapp.fooddiary.domain.model

import com.brarora.mvpkit.core.domain.model.NamedItem

data class User(
    override val uuid: String,
    override val name: String,
    val thumbnail: String,
    val largePicture: String,
    val emailAddress: String,
    val shadowBanned: Boolean,
    val topContributor: Boolean,
    val isAdmin: Boolean
) : NamedItem(uuid, name)
