// Stand-in for Firebase Analytics (analytics is not rebuilt here): keeps the logged events in memory,
// so tests can read them, and sends nothing.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** Every logged event, oldest first: its name and parameters. */
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private var mInstance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            mInstance ?: FirebaseAnalytics().also { mInstance = it }
    }
}
