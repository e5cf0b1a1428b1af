package com.melrovex.xinyuyou.extra_utils.third_auth

import android.content.Context

import com.facebook.login.FacebookLogin
import com.melrovex.xinyuyou.pg.utils.otherlogin.AuthData

/**
 * Facebook login. The account is handed on with type "facebook", the type CertifyIntermediate
 * matches to log it out again.
 */
class FaceBookSdkManager private constructor() {

    fun resultRegister(context: Context, callback: (AuthData) -> Unit) {
        FacebookLogin.logIn(context) { id, name ->
            callback(AuthData(mOpenID = id, mType = "facebook", mNickName = name))
        }
    }

    fun logout() {
        FacebookLogin.logOut()
    }

    companion object {
        private var mInstance: FaceBookSdkManager? = null

        @JvmStatic
        fun getInstance(): FaceBookSdkManager = mInstance ?: FaceBookSdkManager().also { mInstance = it }
    }
}
