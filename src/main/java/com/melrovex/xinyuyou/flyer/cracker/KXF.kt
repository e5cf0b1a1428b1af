package com.melrovex.xinyuyou.flyer.cracker

import android.app.Activity
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.memento.sub_page.service.ServiceV2Fragment

/**
 * The floating button's actions.
 */
class KXF private constructor() {

    /**
     * Set when a sign-in result went to the game's waiting callback.
     */
    var mHintUserInfo = false

    /**
     * Opens the user centre at the page arg names: the service page for its id, else the first
     * page. Signed out, sign-in opens instead.
     */
    fun FloatClick(mActivity: Activity, arg: String) {
        if (arg == ServiceV2Fragment.PAGE_ID.toString()) {
            XinYuYou.userEvent().enterServiceCenter(mActivity)
        } else {
            XinYuYou.userEvent().enterUserCenter(mActivity)
        }
    }

    /**
     * Called on sign-out.
     */
    fun onDestroy(mActivity: Activity?) {
        mHintUserInfo = false
    }

    companion object {
        private val mInstance = KXF()

        @JvmStatic
        fun getInstance(): KXF = mInstance
    }
}
