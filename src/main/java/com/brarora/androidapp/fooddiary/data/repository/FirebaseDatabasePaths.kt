/*
 * Keeps database path names shared by repository code, here the users root.
 */
package com.brarora.androidapp.fooddiary.data.repository

object FirebaseDatabasePaths {
    const val USERS = "users"
}
