package com.melrovex.xinyuyou.extra_utils.third_auth.tiktok

import android.app.Activity
import android.util.Base64

import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.ThreadUtils
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.uitl.GetUserInfoService
import com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.uitl.NetworkUtils
import com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.uitl.TiktokACache
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.pg.utils.ToastView
import com.melrovex.xinyuyou.pg.utils.otherlogin.AuthData
import com.tiktok.login.TikTokAuth

import java.security.MessageDigest
import java.util.UUID

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * TikTok login: the TikTok app hands back an authorization code, the TikTok API (NetworkUtils)
 * exchanges it for an access token and that for the user. The app's client key, client secret and
 * redirect URI are manifest meta-data.
 */
class TiktokManager private constructor() {

    interface TiktokLoginCallBack {
        /** The logged-in user, with type "TikTok" (the type CertifyIntermediate matches). */
        fun onAccessToken(mAuthData: AuthData)
    }

    private val mService by lazy { NetworkUtils.createApi(GetUserInfoService::class.java) }

    /**
     * A failed step ends the login with the network-error toast, and the callback is not called.
     */
    fun logIn(mActivity: Activity, callBack: TiktokLoginCallBack) {
        // PKCE: the verifier waits in the cache (one minute) while the code is fetched.
        val verifier = UUID.randomUUID().toString() + UUID.randomUUID().toString()
        TiktokACache.getInstance().put(KEY_VERIFIER, verifier)
        val challenge = Base64.encodeToString(
            MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        )
        TikTokAuth.authorize(mActivity, challenge) { code ->
            mService.getAccessToken(
                code, setting(CLIENT_KEY), setting(CLIENT_SECRET), "authorization_code",
                setting(REDIRECT_URI), TiktokACache.getInstance().getAsString(KEY_VERIFIER)
            ).then { token ->
                val accessToken = token?.accessToken ?: return@then onFailed()
                // Kept for logOut, which revokes it.
                TiktokACache.getInstance().put(KEY_TOKEN, accessToken, token.expiresIn)
                mService.getUserInfo("Bearer $accessToken").then { info ->
                    val user = info?.data?.user
                    val openId = user?.openId ?: return@then onFailed()
                    callBack.onAccessToken(
                        AuthData(mOpenID = openId, mType = "TikTok", mNickName = user.displayName ?: "")
                    )
                }
            }
        }
    }

    /**
     * Revokes the access token at the API (the answer is not waited for) and logs the TikTok app
     * out.
     */
    fun logOut() {
        val token = TiktokACache.getInstance().getAsString(KEY_TOKEN)
        if (token.isNotEmpty()) {
            mService.revokeAccess(setting(CLIENT_KEY), setting(CLIENT_SECRET), token).then { }
            TiktokACache.getInstance().put(KEY_TOKEN, "")
        }
        TikTokAuth.logOut()
    }

    private fun setting(name: String): String = MetaDataUtils.getMetaDataInApp(name)

    private fun onFailed() {
        ToastView.toastInfo(
            XinYuYou.getContext(),
            XinYuYou.getContext().getString(R.string.yt_auth_str_network_connection_exception)
        )
    }

    /** Runs [block] on the main thread with the answer's body: null when the call failed. */
    private fun <T> Call<T>.then(block: (T?) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            ThreadUtils.runOnUiThread { block(body) }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            ThreadUtils.runOnUiThread { block(null) }
        }
    })

    companion object {
        private const val CLIENT_KEY = "TIKTOK_CLIENT_KEY"
        private const val CLIENT_SECRET = "TIKTOK_CLIENT_SECRET"
        private const val REDIRECT_URI = "TIKTOK_REDIRECT_URI"
        private const val KEY_VERIFIER = "code_verifier"
        private const val KEY_TOKEN = "access_token"
        private var mInstance: TiktokManager? = null

        @JvmStatic
        fun getInstance(): TiktokManager = mInstance ?: TiktokManager().also { mInstance = it }
    }
}
