/*
 * Throwable whose message names the login operation that failed.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

class LoginOperationFailed(operation: String) : Throwable(message = "Login operation failed: $operation")
