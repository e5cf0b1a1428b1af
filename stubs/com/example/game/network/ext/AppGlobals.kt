// Small stand-in for the SDK's unserved HTTP client library (com.example.game.network): the app's context.
package com.example.game.network.ext

import android.app.Application

object AppGlobals {
    val context: Application
        get() = com.example.litepal.AppGlobals.getApplication()
}
