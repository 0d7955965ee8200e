// Stand-in for com.facebook.FacebookCallback (the Facebook SDK, a sign-in service, is not used here):
// the outcome of a login.
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT?)
    fun onCancel()
    fun onError(error: FacebookException)
}
