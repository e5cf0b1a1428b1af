// Stand-in for AndroidAutoSize (not served here): density adaptation, written from this SDK's callers.
// A screen's density is set so that the design's size in dp spans the screen's size in px.
package me.jessyan.autosize

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object AutoSize {

    /** Adapts every activity from its creation on, and passes configuration changes on to the listener. */
    @JvmStatic
    fun checkAndInit(context: Context) {
        val config = AutoSizeConfig.getInstance()
        if (config.app != null) return
        val app = context.applicationContext as Application
        config.init(app)
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (config.fragmentsToo && activity is FragmentActivity) {
                    activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                        object : FragmentManager.FragmentLifecycleCallbacks() {
                            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                                config.adaptStrategy?.applyAdapt(f, activity)
                            }
                        }, true)
                }
                config.adaptStrategy?.applyAdapt(activity, activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        app.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                config.isVertical = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                config.adaptListener?.onConfigurationChanged(newConfig)
            }

            override fun onLowMemory() {}
        })
    }

    /** The same start, for each process that calls it (there is no shared provider to start it). */
    @JvmStatic
    fun initCompatMultiProcess(context: Context) = checkAndInit(context)

    /** Sets the density of [res] so that [sizeInDp] spans the screen's width (or height). */
    @JvmStatic
    fun autoConvertDensity(res: Resources, sizeInDp: Float, isBaseOnWidth: Boolean) {
        val config = AutoSizeConfig.getInstance()
        val px = if (isBaseOnWidth) config.getScreenWidth() else config.getScreenHeight()
        // Nothing to scale to until the screen and design sizes are set.
        if (px <= 0 || sizeInDp <= 0f) return
        val density = px / sizeInDp
        val metrics = res.displayMetrics
        if (config.units.dp) {
            metrics.density = density
            metrics.densityDpi = (density * 160).toInt()
        }
        if (config.units.sp) {
            metrics.scaledDensity = if (config.fontScaleExcluded) density else density * res.configuration.fontScale
        }
    }
}
