/*
 * Keeps a weak reference to the activity most recently created or resumed, fed by the lifecycle
 * callbacks that initialize() registers on the app context. Other code reads topActivity to find a
 * screen to show over; HttpsInter, for example, opens sign-in over it when a token expires.
 */
package com.melrovex.xinyuyou.listeners

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.melrovex.xinyuyou.melrovex.XinYuYou
import java.lang.ref.WeakReference

/**
 * Follows the app's activities and keeps the one on top.
 */
class PageListen private constructor() : Application.ActivityLifecycleCallbacks {

    private var mTopActivity: WeakReference<Activity>? = null

    /**
     * The activity last resumed, while it lives.
     */
    val topActivity: Activity?
        get() = mTopActivity?.get()

    fun initialize() {
        XinYuYou.getContext().registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        mTopActivity = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        mTopActivity = WeakReference(activity)
    }

    /**
     * Cleared only when the destroyed activity is the current top, so destroying a background
     * activity changes nothing; the activity beneath sets it again when it resumes.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (topActivity === activity) mTopActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val mInstance = PageListen()

        @JvmStatic
        fun get(): PageListen = mInstance
    }
}
