/*
 * Error signalling that the account already exists, with a fixed message.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

class AccountAlreadyExistsException : Throwable("Account already exists")
