package com.melrovex.xinyuyou.pg.utils

import com.blankj.utilcode.util.AppUtils

object AppInfo {

    /**
     * The game app's version name.
     */
    @JvmStatic
    fun gameVersion(): String = AppUtils.getAppVersionName()
}
