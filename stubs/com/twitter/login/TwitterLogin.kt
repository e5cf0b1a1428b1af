// Stand-in for the Twitter login SDK (not served here): logs in one account derived from the app it
// was initialized with, with no network; the session is kept in memory.
package com.twitter.login

import android.content.Context
import java.util.UUID

object TwitterLogin {
    private lateinit var appContext: Context

    /** Id of the logged-in account, null when logged out. */
    var accountId: String? = null
        private set

    fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    /** Logs in and hands on the account's id and display name. */
    fun logIn(onResult: (id: String, name: String) -> Unit) {
        val id = UUID.nameUUIDFromBytes("twitter:${appContext.packageName}".toByteArray()).toString()
        accountId = id
        onResult(id, "${appContext.applicationInfo.loadLabel(appContext.packageManager)} Twitter")
    }

    fun logOut() {
        accountId = null
    }
}
