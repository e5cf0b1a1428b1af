/*
 * Logs each uncaught exception, then passes it on to the handler that was installed before. Only
 * crashes after init are logged, and a repeated init keeps the first chain.
 */
package com.melrovex.xinyuyou.utils.crash

import android.content.Context
import android.util.Log

/**
 * Logs every uncaught exception, then hands it to the handler that was there before.
 */
class KKCrashUtils private constructor() : Thread.UncaughtExceptionHandler {

    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mPackageName = ""

    fun init(context: Context) {
        // Without this check, a second init would store this object as its own predecessor, and
        // uncaughtException would then call itself over and over.
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        mPackageName = context.packageName
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        Log.e(TAG, "$mPackageName crashed in thread ${t.name}", e)
        // If no handler was installed before init, the exception is only logged here.
        mDefaultHandler?.uncaughtException(t, e)
    }

    companion object {
        private const val TAG = "KKCrashUtils"
        private val mInstance = KKCrashUtils()

        @JvmStatic
        fun getInstance(): KKCrashUtils = mInstance
    }
}
