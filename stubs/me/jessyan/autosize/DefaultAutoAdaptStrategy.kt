// Stand-in for AndroidAutoSize (not served here): adapts a screen (or fragment) to its design size.
package me.jessyan.autosize

import android.app.Activity
import me.jessyan.autosize.internal.CustomAdapt

class DefaultAutoAdaptStrategy {

    /** [target] is the activity or fragment; a CustomAdapt target names its own design size. */
    fun applyAdapt(target: Any, activity: Activity) {
        val listener = AutoSizeConfig.getInstance().adaptListener
        listener?.onAdaptBefore(target, activity)
        if (target is CustomAdapt) {
            AutoSize.autoConvertDensity(activity.resources, target.getSizeInDp(), target.isBaseOnWidth())
        } else {
            AutoSizeCompat.autoConvertDensityOfGlobal(activity.resources)
        }
        listener?.onAdaptAfter(target, activity)
    }
}
