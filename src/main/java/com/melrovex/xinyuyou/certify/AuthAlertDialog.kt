/*
 * Centered popup that hosts an IdentifyTipsHolder panel in its own ViewPanelRootView. Back presses
 * step back through stacked panels. On dismiss it hides the system UI again and copies the
 * holder's agreement state into isAgree for the caller to read.
 */
package com.melrovex.xinyuyou.certify

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.certify.view_panel.IdentifyTipsHolder
import com.melrovex.xinyuyou.pg.utils.hideSysUI
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelProxy
import com.melrovex.xinyuyou.pg.views.abs_view_panel.ViewPanelRootView
import com.melrovex.xinyuyou.melrovex.XinYuYou

class AuthAlertDialog(context: Context) : CenterPopupView(context), ViewPanelProxy {

    override fun getImplLayoutId(): Int {
        return R.layout.yt_auth_login_alert_dialog
    }

    private var mTips: IdentifyTipsHolder? = null
    private var mUContainer: ViewPanelRootView? = null

    override fun onCreate() {
        super.onCreate()

        mUContainer = findViewById(R.id.mUContainer)

        mUContainer?.let {
            val holder = IdentifyTipsHolder(context, it)
            mTips = holder
            mUContainer?.addViewHolder(this, holder)
        }
    }

    /**
     * Returns true to consume back after popping a panel; otherwise the popup's default back
     * handling decides.
     */
    override fun onBackPressed(): Boolean {


        val viewHolderContentView = mUContainer?.getLastViewHolderContentView()
        return if (viewHolderContentView?.getMPreView() != null) {
            viewHolderContentView.getMCurrentProxy()?.removeFromParent()
            true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Runs the interface's default removal first, then dismisses the popup itself.
     */
    override fun removeAllFromParent() {
        super<ViewPanelProxy>.removeAllFromParent()

        dismiss()
    }

    /**
     * Stays false until onDismiss copies it from the tips holder, and remains false if the holder
     * was never created.
     */
    var isAgree = false
    /**
     * In landscape the width is capped at 60% of the screen width, e.g. 2000 px gives 1200; in
     * portrait the full width is used.
     */
    override fun getMaxWidth(): Int {
        return if (XinYuYou.gameScreenIsLandscape()) (XinYuYou.onScreenWidth() * 0.6f).toInt() else XinYuYou.onScreenWidth()
    }

    override fun onDismiss() {
        super.onDismiss()

        hideSysUI(context)

        isAgree = mTips?.isAgree() ?: false
    }
}
