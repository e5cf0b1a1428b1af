/*
 * Coordinates login and logout through one shared instance. onLogin opens AuthActivity when
 * AuthInfo reports no logged-in user and keeps the caller's CertifyCallback; otherwise it answers
 * at once with the current user as JSON. The kept callback is later answered by onLogInCallBack or
 * released by endLogin. userClear signs out of the third-party SDK that matches the stored login
 * type, clears AuthInfo, and can notify the registered CertifyExit. The user-centre and
 * service-centre entries fall back to the login flow when nobody is logged in.
 */
package com.melrovex.xinyuyou.certify.proxy

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.melrovex.xinyuyou.certify.AuthActivity
import com.melrovex.xinyuyou.extra_utils.third_auth.FaceBookSdkManager
import com.melrovex.xinyuyou.extra_utils.third_auth.GoogleSdkManager
import com.melrovex.xinyuyou.extra_utils.third_auth.LineSdkManager
import com.melrovex.xinyuyou.extra_utils.third_auth.SevenPlayTwitterManager
import com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.TiktokManager
import com.melrovex.xinyuyou.flyer.cracker.KXF
import com.melrovex.xinyuyou.memento.PresentPackActivity
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import com.melrovex.xinyuyou.pg.xin_models.AuthUser
import com.melrovex.xinyuyou.utils.HttpImpl
import com.melrovex.xinyuyou.melrovex.XinYuYou

class CertifyIntermediate private constructor() {

    var mLoginType = ""

    private var mCertifyExit: CertifyExit? = null
    private var mCertifyCallback: CertifyCallback? = null

    fun setUserLoginExit(mCertifyExit: CertifyExit?) {
        this@CertifyIntermediate.mCertifyExit = mCertifyExit
    }

    private fun getUserLoginCallback() = mCertifyCallback

    fun getUserLoginExit() = mCertifyExit

    /**
     * A new call made while logged out replaces any callback that is still waiting.
     */
    fun onLogin(mActivity: Context, mCertifyCallback: CertifyCallback?) {
        if (isLogOut()) {
            this.mCertifyCallback = mCertifyCallback
            HttpImpl.getInstance().isEmulator()
            AuthActivity.entry(mActivity)
        } else {
            mCertifyCallback?.onLoginResult(loginUserInfoStr())
        }
    }

    /**
     * An empty result is sent only if the user is still logged out, so a waiting caller learns
     * that login ended without a user; the callback is released either way.
     */
    fun endLogin() {
        if (isLogOut()) {
            mCertifyCallback?.onLoginResult("")
        }
        mLoginType = ""
        mCertifyCallback = null
    }

    fun onExitLogin(mActivity: Activity) {
        userClear(mActivity, false)
    }

    fun enterUserCenter(mActivity: Activity) {
        if (isLogOut()) {
            onLogin(mActivity, null)
        } else {
            PresentPackActivity.entryUserCenter(mActivity)
        }
    }

    fun enterServiceCenter(mActivity: Activity) {
        if (isLogOut()) {
            onLogin(mActivity, null)
        } else {
            PresentPackActivity.entryService(mActivity)
        }
    }

    /**
     *  退出登陆
     */
    fun userClear(mActivity: Activity?, witCall: Boolean = true) {
        KXF.getInstance().onDestroy(mActivity)
        // A missing user yields a null type, which reaches the else branch and skips every SDK
        // sign-out.
        XinYuYou.userEvent().loginUserInfo()?.mLogInType.let {
            when (it) {
                "facebook" -> deleteFacebook()
                "google" -> deleteGoogle(mActivity ?: XinYuYou.getContext())
                "twitter" -> deleteTwitter()
                "line" -> deleteLINE()
                "TikTok" -> deleteTiktok()
                else -> {}
            }
        }
        // This runs after the SDK sign-out, because that step needs the stored login type read
        // above.
        AuthInfo.exitLogin()
        // onExitLogin passes false, so that path skips the CertifyExit notification.
        if (witCall) {
            getUserLoginExit()?.onLoginExit()
        }
    }

    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    fun getUuid(): String = AuthInfo.getUuid()

    fun isLogOut() = AuthInfo.isLoginOut()

    fun loginUserInfoStr(): String = if (isLogOut()) "" else GsonUtils.toJson(AuthInfo.getLogInUser())

    fun loginUserInfo(): AuthUser? = AuthInfo.getLogInUser()

    /**
     * The callback is answered only when one is stored, and it stays stored until endLogin
     * releases it.
     */
    fun onLogInCallBack(userInfoStr: String) {
        if (userInfoStr.isNotEmpty()) {
            XinYuYou.getConfigurator().withReFreshTokenOver(true)
        }
        if (getUserLoginCallback() != null) {
            KXF.getInstance().mHintUserInfo = true
            getUserLoginCallback()?.onLoginResult(userInfoStr)
        }
    }

    companion object {

        private var mInstance: CertifyIntermediate? = null

        fun getInstance(): CertifyIntermediate {
            // The instance is created on the first call and reused afterwards.
            return mInstance ?: CertifyIntermediate().also {
                this.mInstance = it
            }
        }

    }
}
