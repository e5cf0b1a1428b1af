/*
 * Stores short-lived strings in a disk cache named after the app package. Entries expire after
 * saveTime seconds. One shared instance is created lazily by getInstance, without synchronization.
 */
package com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.uitl

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils

class TiktokACache private constructor() {
    private val mCacheDiskUtils: CacheDiskUtils

    init {
        mCacheDiskUtils = CacheDiskUtils.getInstance("${AppUtils.getAppPackageName()}_TiktokACache")
    }

    /**
     * A null key is stored under "". The default saveTime of 60 keeps a value for one minute.
     */
    fun put(key: String?, value: String, saveTime: Int = 60) {
        mCacheDiskUtils.put(key ?: "", value, saveTime)
    }

    /**
     * Returns "" both for a missing key and for an expired one, so callers cannot tell the two
     * apart.
     */
    fun getAsString(key: String): String {
        return mCacheDiskUtils.getString(key, "")
    }

    companion object {
        private var mInStance: TiktokACache? = null
        fun getInstance(): TiktokACache {
            return if (mInStance != null) {
                mInStance!!
            } else {
                val mInStance = TiktokACache()
                TiktokACache.mInStance = mInStance
                mInStance
            }
        }
    }
}
