package com.melrovex.xinyuyou.extra_utils.third_auth

import android.content.Context

import com.linecorp.login.LineLogin
import com.melrovex.xinyuyou.pg.utils.otherlogin.AuthData

/**
 * LINE login. The account is handed on with type "line", the type CertifyIntermediate matches to
 * log it out again.
 */
class LineSdkManager private constructor() {

    fun auth(context: Context, callback: (AuthData) -> Unit) {
        LineLogin.logIn(context) { id, name ->
            callback(AuthData(mOpenID = id, mType = "line", mNickName = name))
        }
    }

    fun logOut() {
        LineLogin.logOut()
    }

    companion object {
        private var mInstance: LineSdkManager? = null

        @JvmStatic
        fun getInstance(): LineSdkManager = mInstance ?: LineSdkManager().also { mInstance = it }
    }
}
