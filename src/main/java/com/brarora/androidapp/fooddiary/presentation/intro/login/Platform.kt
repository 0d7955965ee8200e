/*
 * Lists the sign-in platforms, each paired with its lowercase name.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

enum class Platform(val platformName: String) {
    GOOGLE("google"),
    FACEBOOK("facebook"),
    TWITTER("twitter"),
    ANONYMOUS("anonymous")
}
