package com.melrovex.xinyuyou.extra_utils.third_auth

import android.content.Context

import com.google.signin.GoogleSignIn
import com.melrovex.xinyuyou.pg.utils.otherlogin.AuthData

/**
 * Google sign-in. The account is handed on with type "google", the type CertifyIntermediate
 * matches to sign it out again.
 */
class GoogleSdkManager private constructor() {

    fun auth(context: Context, callback: (AuthData) -> Unit) {
        GoogleSignIn.signIn(context) { id, name ->
            callback(AuthData(mOpenID = id, mType = "google", mNickName = name))
        }
    }

    fun logOut(context: Context) {
        GoogleSignIn.signOut(context)
    }

    companion object {
        private var mInstance: GoogleSdkManager? = null

        @JvmStatic
        fun getInstance(): GoogleSdkManager = mInstance ?: GoogleSdkManager().also { mInstance = it }
    }
}
