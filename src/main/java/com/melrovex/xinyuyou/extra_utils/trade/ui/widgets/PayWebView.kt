package com.melrovex.xinyuyou.extra_utils.trade.ui.widgets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The H5 pay page inside PayWebViewActivityPanel. Reaching "pay_success.html" sets the paid
 * result PayAid reads and closes the page; other app schemes (wallet apps) open outside.
 */
class PayWebView(context: Context) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: return false
                val mActivity = context as Activity
                when {
                    url.contains("pay_success.html") -> {
                        mActivity.setResult(55, Intent().putExtra("PayWebViewResult", true))
                        mActivity.finish()
                    }
                    url.startsWith("http") -> return false
                    else -> try {
                        mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return true
            }
        }
    }

    /**
     * An empty referer loads the url plainly; otherwise it is sent as the Referer header, which
     * H5 pay pages check.
     */
    fun withLoad(mReferer: String, mPayType: String, mUrl: String) {
        Log.d(TAG, "withLoad: $mPayType $mUrl")
        if (mReferer.isEmpty()) {
            loadUrl(mUrl)
        } else {
            loadUrl(mUrl, mapOf("Referer" to mReferer))
        }
    }

    fun onDestroy() {
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }

    companion object {
        private const val TAG = "PayWebView"
    }
}
