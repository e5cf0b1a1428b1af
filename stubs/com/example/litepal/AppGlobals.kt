// Small stand-in for the unserved LitePal fork (com.example.litepal): the app's Application.
package com.example.litepal

import android.app.Application

object AppGlobals {
    /** The running Application, asked of the framework each time: needs no setup. */
    fun getApplication(): Application =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
