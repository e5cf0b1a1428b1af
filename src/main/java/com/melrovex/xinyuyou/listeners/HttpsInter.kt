package com.melrovex.xinyuyou.listeners

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ThreadUtils
import com.melrovex.xinyuyou.certify.AuthActivity
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Watches the backend's answers for an expired token (code TOKEN_INVALID in the JSON envelope).
 * The first one after a sign-in ends the session: the user is signed out, open sign-in screens
 * close ("user_out_of_token") and sign-in opens again over the top activity.
 */
class HttpsInter : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val configurator = XinYuYou.getConfigurator()
        if (configurator.isReFreshTokenOver && isTokenInvalid(response) && takeReFreshTokenOver()) {
            // Signs out of the SDK and the third-party provider and clears the float state,
            // without telling the game's exit listener; with no screen, the SDK session alone.
            PageListen.get().topActivity?.let { XinYuYou.userEvent().onExitLogin(it) } ?: AuthInfo.exitLogin()
            LocalBroadcastManager.getInstance(XinYuYou.getContext())
                .sendBroadcast(Intent(OUT_OF_TOKEN))
            ThreadUtils.runOnUiThread {
                PageListen.get().topActivity?.let { AuthActivity.outTokenEntry(it) }
            }
        }
        return response
    }

    private fun isTokenInvalid(response: Response): Boolean = try {
        JSONObject(response.peekBody(MAX_PEEK).string()).optInt("code") == TOKEN_INVALID
    } catch (e: JSONException) {
        false
    }

    /**
     * Clears the flag; true only for the one request that found it set.
     */
    private fun takeReFreshTokenOver(): Boolean = synchronized(HttpsInter::class.java) {
        val configurator = XinYuYou.getConfigurator()
        configurator.isReFreshTokenOver.also { configurator.withReFreshTokenOver(false) }
    }

    companion object {
        const val TOKEN_INVALID = 401
        const val OUT_OF_TOKEN = "user_out_of_token"
        private const val MAX_PEEK = 1024L * 1024L
    }
}
