// Stand-in for the Facebook login SDK (not served here): logs in one account derived from the app,
// with no network; the session is kept in memory.
package com.facebook.login

import android.content.Context
import java.util.UUID

object FacebookLogin {

    /** Id of the logged-in account, null when logged out. */
    var accountId: String? = null
        private set

    /** Logs in and hands on the account's id and display name. */
    fun logIn(context: Context, onResult: (id: String, name: String) -> Unit) {
        val id = UUID.nameUUIDFromBytes("facebook:${context.packageName}".toByteArray()).toString()
        accountId = id
        onResult(id, "${context.applicationInfo.loadLabel(context.packageManager)} Facebook")
    }

    fun logOut() {
        accountId = null
    }
}
