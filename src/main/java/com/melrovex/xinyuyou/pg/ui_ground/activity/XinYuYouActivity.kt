/*
 * Base activity that keeps the font scale at 1 and reapplies AutoSize density conversion when the
 * activity is created, when the configuration changes and when resources are fetched. This keeps
 * text and layout sizes independent of the system font setting. Portrait screens adapt by height
 * and other orientations by width, with design sizes read from integer resources. System UI is
 * hidden again on every resume.
 */
package com.melrovex.xinyuyou.pg.ui_ground.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager

import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.utils.hideSysUI
import com.melrovex.xinyuyou.pg.xin_context.XinYuYouContext

import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.internal.CustomAdapt

open class XinYuYouActivity : XinYuYouSuperActivity(), CustomAdapt {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun onResume() {
        super.onResume()
        hideSysUIs()
    }

    private fun hideSysUIs() {
        hideSysUI(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        //解决App在使用期间，用户修改了系统的字体大小，导致APP的字体大小发生变化的问题
        if (newConfig.fontScale != 1f) {
            // The scale is reset before the super call so the parent handles the configuration
            // with a scale of 1.
            newConfig.fontScale = 1f
        }
        super.onConfigurationChanged(newConfig)
        AutoSizeCompat.autoConvertDensityOfGlobal(resources)
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        //解决App在使用期间，用户修改了系统的字体大小，导致APP的字体大小发生变化的问题
        if (res.configuration.fontScale != 1f) {
            val newconfig = Configuration()
            newconfig.fontScale = 1f
            // This updates the shared resources, so later calls to getResources find a scale of 1
            // and skip this step.
            res.updateConfiguration(newconfig, res.displayMetrics)
        }
        AutoSizeConfig.getInstance().getScreenWidth()
        AutoSizeConfig.getInstance().getScreenHeight()
        // Density conversion runs only on the main thread; callers on other threads get the
        // resources back without it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(res)
        }
        return res
    }

    //是否使用屏幕宽适配
    override fun isBaseOnWidth(): Boolean {
        // This is true for any orientation other than portrait, so portrait adapts by height and
        // the rest adapt by width.
        return resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT
    }

    //在这里配置一下设计图尺寸
    override fun getSizeInDp(): Float {
        val orientation = resources.configuration.orientation
        // The choice matches isBaseOnWidth: the height design size in portrait, the width design
        // size otherwise.
        val sw: Int = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            XinYuYouContext.getContext().resources.getInteger(R.integer.g_base_screen_height)
        } else {
            XinYuYouContext.getContext().resources.getInteger(R.integer.g_base_screen_width)
        }
        return 1f * sw
    }
}
