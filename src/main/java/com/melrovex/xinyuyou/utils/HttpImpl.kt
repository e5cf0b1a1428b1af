/*
 * Answers two questions through one shared instance: whether the manifest marks a Google Play
 * build, and whether the code is running on an emulator.
 */
package com.melrovex.xinyuyou.utils

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.MetaDataUtils

class HttpImpl private constructor() {

    /**
     * A Google Play build: manifest meta-data "isGoogleChanel" is "true".
     */
    val isGoogleChanel: Boolean
        get() = "true" == MetaDataUtils.getMetaDataInApp("isGoogleChanel")

    fun isEmulator(): Boolean = DeviceUtils.isEmulator()

    companion object {
        private val mInstance = HttpImpl()

        @JvmStatic
        fun getInstance(): HttpImpl = mInstance
    }
}
