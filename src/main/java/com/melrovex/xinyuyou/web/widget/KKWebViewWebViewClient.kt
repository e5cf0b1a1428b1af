/*
 * Forwards three WebViewClient callbacks (URL override, page started and page finished) to a
 * delegate, so that page handling lives there. Every other callback keeps WebViewClient's default.
 */
package com.melrovex.xinyuyou.web.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class KKWebViewWebViewClient(private val mDelegate: KKWebViewWebViewClientDelegate) : WebViewClient() {
    /**
     * Returns the delegate's answer unchanged; true stops the WebView from loading the URL itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return mDelegate.shouldOverrideUrlLoading(view, request)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        mDelegate.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        mDelegate.onPageStarted(view, url, favicon)
    }
}
