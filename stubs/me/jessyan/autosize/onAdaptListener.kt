// Stand-in for AndroidAutoSize (not served here): told around each screen's adaptation.
package me.jessyan.autosize

import android.app.Activity
import android.content.res.Configuration

interface onAdaptListener {
    fun onAdaptBefore(target: Any?, activity: Activity?)

    fun onAdaptAfter(target: Any?, activity: Activity?)

    /** The application's configuration changed (e.g. the screen turned). */
    fun onConfigurationChanged(newConfig: Configuration?)
}
