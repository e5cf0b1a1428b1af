/*
 * Navigation callbacks that KKWebView implements for KKWebViewWebViewClient: URL-loading decisions
 * and page start and finish events.
 */
package com.melrovex.xinyuyou.web.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView

interface KKWebViewWebViewClientDelegate {
    
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
    
    fun onPageFinished(view: WebView?, url: String?)
    
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
}
