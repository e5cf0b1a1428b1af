// Stand-in for AndroidAutoSize (not served here): adaptation of given Resources to the global design size.
package me.jessyan.autosize

import android.content.res.Resources

object AutoSizeCompat {

    @JvmStatic
    fun autoConvertDensityOfGlobal(resources: Resources) {
        val config = AutoSizeConfig.getInstance()
        val size = if (config.onWidth) config.designW else config.designH
        AutoSize.autoConvertDensity(resources, size.toFloat(), config.onWidth)
    }
}
