/*
 * An activity that shows one page, either a URL or given HTML, in a KKWebView under a title bar.
 * entry stores the title, the HTML and the URL as intent extras. onCreate reads them back under
 * the same keys, so the key strings in both places must stay equal.
 */
package com.melrovex.xinyuyou.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melrovex.xinyuyou.R
import com.melrovex.xinyuyou.pg.ui_ground.activity.XinYuYouActivity
import com.melrovex.xinyuyou.web.widget.KKWebView

/**
 * Shows one page under a title bar: the url, or the given HTML with the url as its base.
 */
class WebViewActivity : XinYuYouActivity() {

    companion object {
        @JvmStatic
        fun entry(mContext: Context, mTitle: String, mData: String?, mUrl: String) {
            mContext.startActivity(
                Intent(mContext, WebViewActivity::class.java)
                    .putExtra("mTitle", mTitle)
                    .putExtra("mData", mData)
                    .putExtra("mUrl", mUrl)
            )
        }
    }

    private var mWebView: KKWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yt_auth_web_view_activity)
        // A missing title extra gives an empty title instead of an error.
        findViewById<TextView>(R.id.mWebTitle).text = intent.getStringExtra("mTitle") ?: ""
        findViewById<View>(R.id.mWebBack).setOnClickListener { finish() }
        mWebView = findViewById(R.id.mWebView)
        val url = intent.getStringExtra("mUrl") ?: ""
        val data = intent.getStringExtra("mData")
        // Only mData decides the mode. A null extra loads the URL itself, while any other value,
        // even an empty one, is loaded as HTML with the URL passed along to withLoad.
        if (data == null) mWebView?.withLoad(url) else mWebView?.withLoad(url, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the KKWebView release its page when the screen closes. mWebView stays null if
        // onCreate never ran.
        mWebView?.onDestroy()
    }
}
