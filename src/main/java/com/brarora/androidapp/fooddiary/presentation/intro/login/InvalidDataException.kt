/*
 * Error for input that fails validation, raised by forgotPassword's email check.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

class InvalidDataException : Throwable("Supplied data is invalid")
