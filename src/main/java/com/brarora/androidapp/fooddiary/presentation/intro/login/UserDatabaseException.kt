/*
 * Error raised when user data fails to upload, carrying a fixed message.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

class UserDatabaseException: Throwable("Failed to upload user data to cloud")
