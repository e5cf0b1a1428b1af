// Stand-in for the TikTok login SDK (not served here): authorizes one account derived from the app and
// hands back an authorization code, which the app exchanges at the TikTok API for a token.
package com.tiktok.login

import android.app.Activity
import java.util.UUID

object TikTokAuth {

    /** Code of the current authorization, null when logged out. */
    var authCode: String? = null
        private set

    /**
     * PKCE: the code is "<account id>.<codeChallenge>", so that the API (or its stand-in) can check
     * the verifier sent with the code against the challenge.
     */
    fun authorize(activity: Activity, codeChallenge: String, onCode: (code: String) -> Unit) {
        val account = UUID.nameUUIDFromBytes("tiktok:${activity.packageName}".toByteArray())
        val code = "$account.$codeChallenge"
        authCode = code
        onCode(code)
    }

    fun logOut() {
        authCode = null
    }
}
