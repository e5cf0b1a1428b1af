package com.melrovex.xinyuyou.flyer.cracker

import android.app.Activity
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.memento.PresentPackActivity
import com.melrovex.xinyuyou.memento.sub_page.bag.PresentPackFragment

/**
 * The floating button's actions.
 */
class KXF private constructor() {

    /**
     * Set when a sign-in result went to the game's waiting callback.
     */
    var mHintUserInfo = false

    /**
     * Opens the user centre at the page whose id arg names (no number: the default page). Signed
     * out, sign-in opens instead.
     */
    fun FloatClick(mActivity: Activity, arg: String) {
        if (XinYuYou.userEvent().isLogOut()) {
            XinYuYou.userEvent().onLogin(mActivity, null)
        } else {
            PresentPackActivity.entryUserCenter(mActivity, arg.toIntOrNull() ?: PresentPackFragment.PAGE_ID)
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
