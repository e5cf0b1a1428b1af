// Stand-in for the Google sign-in SDK (not served here): signs in one account derived from the app,
// with no network; the session is kept in memory.
package com.google.signin

import android.content.Context
import java.util.UUID

object GoogleSignIn {

    /** Id of the signed-in account, null when signed out. */
    var accountId: String? = null
        private set

    /** Signs in and hands on the account's id and display name. */
    fun signIn(context: Context, onResult: (id: String, name: String) -> Unit) {
        val id = UUID.nameUUIDFromBytes("google:${context.packageName}".toByteArray()).toString()
        accountId = id
        onResult(id, "${context.applicationInfo.loadLabel(context.packageManager)} Google")
    }

    fun signOut(context: Context) {
        accountId = null
    }
}
