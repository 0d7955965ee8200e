// Stand-in for com.facebook.login.LoginResult (the Facebook SDK, a sign-in service, is not used here).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
