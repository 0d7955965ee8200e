// Stand-in for com.facebook.FacebookException (the Facebook SDK, a sign-in service, is not used here).
package com.facebook

open class FacebookException(message: String?) : RuntimeException(message)
