// Stand-in for AndroidAutoSize (not served here): the settings chain this SDK's callers use.
package me.jessyan.autosize

import android.app.Application
import android.content.res.Configuration

object AutoSizeConfig {
    internal var app: Application? = null
    internal var fragmentsToo = false
    internal var adaptStrategy: DefaultAutoAdaptStrategy? = null
    internal var fontScaleExcluded = false
    internal var onWidth = true
    internal var designW = 0
    internal var designH = 0
    internal var adaptListener: onAdaptListener? = null
    internal val units = UnitsManager()
    private var screenW = 0
    private var screenH = 0

    /** The screen is in portrait; set at start and on each configuration change. */
    var isVertical = false

    @JvmStatic
    fun getInstance() = this

    /** Starts from the application's own screen size and orientation. */
    internal fun init(application: Application) {
        app = application
        val metrics = application.resources.displayMetrics
        screenW = metrics.widthPixels
        screenH = metrics.heightPixels
        isVertical = application.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /** Fragments that are CustomAdapt get their own adaptation. */
    fun setCustomFragment(custom: Boolean) = apply { fragmentsToo = custom }

    fun setAutoAdaptStrategy(autoAdaptStrategy: DefaultAutoAdaptStrategy) = apply { adaptStrategy = autoAdaptStrategy }

    /** true: text ignores the system font size (sp = dp). */
    fun setExcludeFontScale(exclude: Boolean) = apply { fontScaleExcluded = exclude }

    fun setBaseOnWidth(baseOnWidth: Boolean) = apply { onWidth = baseOnWidth }

    /** Screen size in px. */
    fun setScreenWidth(width: Int) = apply { screenW = width }

    fun setScreenHeight(height: Int) = apply { screenH = height }

    fun getScreenWidth() = screenW

    fun getScreenHeight() = screenH

    /** The design's size in dp. */
    fun setDesignWidthInDp(width: Int) = apply { designW = width }

    fun setDesignHeightInDp(height: Int) = apply { designH = height }

    fun setOnAdaptListener(onAdaptListener: onAdaptListener) = apply { adaptListener = onAdaptListener }

    fun getUnitsManager() = units

    /** Applies the current settings to the application's resources again. */
    fun restart() {
        app?.let { AutoSizeCompat.autoConvertDensityOfGlobal(it.resources) }
    }
}

/** Which units the adaptation changes: dp (density) and sp (scaledDensity). */
class UnitsManager {
    internal var dp = true
    internal var sp = true

    fun setSupportDP(support: Boolean) = apply { dp = support }

    fun setSupportSP(support: Boolean) = apply { sp = support }
}
