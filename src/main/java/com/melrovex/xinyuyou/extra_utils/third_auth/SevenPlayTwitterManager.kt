package com.melrovex.xinyuyou.extra_utils.third_auth

import android.app.Activity

import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.pg.utils.otherlogin.AuthData
import com.twitter.login.TwitterLogin

/**
 * Twitter login, set up once by twitterInit() from XinYuYou.init(). The account is handed on with
 * type "twitter", the type CertifyIntermediate matches to log it out again.
 */
class SevenPlayTwitterManager private constructor() {

    interface AuthTwitterCallback {
        fun success(mAuthData: AuthData)
    }

    fun twitterInit() {
        TwitterLogin.initialize(XinYuYou.getContext())
    }

    fun logIn(mActivity: Activity, callback: AuthTwitterCallback) {
        TwitterLogin.logIn { id, name ->
            callback.success(AuthData(mOpenID = id, mType = "twitter", mNickName = name))
        }
    }

    fun logOut() {
        TwitterLogin.logOut()
    }

    companion object {
        private var mInstance: SevenPlayTwitterManager? = null

        @JvmStatic
        fun getInstance(): SevenPlayTwitterManager =
            mInstance ?: SevenPlayTwitterManager().also { mInstance = it }
    }
}
