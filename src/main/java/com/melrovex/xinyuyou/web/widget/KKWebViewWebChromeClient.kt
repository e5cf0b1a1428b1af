/*
 * WebChromeClient that passes file-chooser requests to its delegate, the creating KKWebView, and
 * returns the delegate's answer unchanged.
 */
package com.melrovex.xinyuyou.web.widget

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class KKWebViewWebChromeClient(private val mDelegate: KKWebViewWebChromeClientDelegate) : WebChromeClient() {
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        return mDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }

}
