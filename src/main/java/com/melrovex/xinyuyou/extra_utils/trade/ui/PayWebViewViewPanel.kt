/*
 * Shows a header with the app's icon and name, then a PayWebView that fills the container and
 * loads the given referer, pay type and URL. Builder-style setters store these values, and
 * initView reads them when it builds the web view. The activity therefore calls the setters before
 * addToParent. layoutParams sizes the panel to the full screen, or to the left half when isHalf is
 * set. The back button first tells a PayWebViewActivityIdeal host to record its result, then
 * removes the panel. Each removal path destroys the web view after the base removal runs.
 */
package com.melrovex.xinyuyou.extra_utils.trade.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.AppUtils
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.extra_utils.trade.PayWebViewActivityIdeal
import com.melrovex.xinyuyou.extra_utils.trade.ui.widgets.PayWebView
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.melrovex.XinYuYou

class PayWebViewViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mPayWebView: PayWebView? = null

    private var mUrl = ""

    /**
     * Each setter returns this so calls can be chained. Values set after initView has run are not
     * loaded.
     */
    fun setUrl(mUrl: String): PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }

    private var mReferer = ""

    fun setReferer(mReferer: String): PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    private var mPayType = ""

    fun setPayType(mPayType: String): PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }

    private var isHalf = false

    fun isByHalf(isHalf: Boolean): PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }

    override fun getLayoutId(): Int = R.layout.yt_auth_chanel_seven_play_pay_web_view

    override fun initView() {
        mContentView?.findViewById<ImageView>(R.id.web_view_icon)?.setImageResource(AppUtils.getAppIconId())
        mContentView?.findViewById<TextView>(R.id.web_view_title)?.text = AppUtils.getAppName()

        mPayWebView = PayWebView(mContext)
        mContentView?.findViewById<ViewGroup>(R.id.web_container)?.addView(mPayWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The load uses the field values at this moment. An empty URL is passed through unchanged.
        mPayWebView?.withLoad(mReferer, mPayType, mUrl)
        mContentView?.findViewById<View>(R.id.img_web_view_back)?.setOnClickListener(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun layoutParams(): FrameLayout.LayoutParams = super.layoutParams().apply {
        // For example, on a screen 1080 wide the panel becomes 540 wide, pinned to the start edge.
        // Height is the full screen height in both cases.
        if (isHalf) {
            gravity = Gravity.START
            height = XinYuYou.onScreenHeight()
            width = (XinYuYou.onScreenWidth() * 0.5f).toInt()
        } else {
            height = XinYuYou.onScreenHeight()
            width = XinYuYou.onScreenWidth()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                // A host that does not implement PayWebViewActivityIdeal gets no result set. The
                // panel is still removed.
                if (mContext is PayWebViewActivityIdeal) {
                    mContext.pageBack()
                }
                removeFromParent()
            }
        }
    }

    private fun setOnResult(flag: Boolean) {
        val activity = mContext as Activity
        val intent = Intent().apply {
            putExtra("PayWebViewResult", flag)
        }
        activity.setResult(55, intent)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The web view is destroyed only after the base class has detached the panel.
        mPayWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayWebView?.onDestroy()
    }
}
