package com.melrovex.xinyuyou.web.view_holder

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.views.abs_view_panel.AbsViewPanel
import com.melrovex.xinyuyou.web.widget.KKWebView

/**
 * Shows one page (the terms or the privacy policy) in a KKWebView over the panel that opened it.
 * The back arrow or the back key closes it again.
 */
class UserDealPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView) {

    private var mWebUrl = ""
    private var mWebView: KKWebView? = null

    override fun getLayoutId(): Int = R.layout.yt_auth_user_deal_panel

    /**
     * Set before addToParent: the page loads when the panel is first shown.
     */
    fun setWebUrl(url: String): UserDealPanel {
        mWebUrl = url
        return this
    }

    override fun initView() {
        mContentView?.findViewById<View>(R.id.cs_page_back)?.setOnClickListener { removeFromParent() }
        mWebView = mContentView?.findViewById(R.id.mWebView)
        // KKWebView's own back key finishes the activity; here it only closes this panel.
        mWebView?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) removeFromParent()
            keyCode == KeyEvent.KEYCODE_BACK
        }
        mWebView?.withLoad(mWebUrl)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onRemove() {
        super.onRemove()
        mWebView?.onDestroy()
        mWebView = null
    }
}
