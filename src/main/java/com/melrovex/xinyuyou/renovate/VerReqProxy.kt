package com.melrovex.xinyuyou.renovate

/**
 * The update check entry (XinYuYou.updateEvent()); it has no calls yet.
 */
class VerReqProxy private constructor() {

    companion object {
        private val mInstance = VerReqProxy()

        @JvmStatic
        fun getInstance(): VerReqProxy = mInstance
    }
}
