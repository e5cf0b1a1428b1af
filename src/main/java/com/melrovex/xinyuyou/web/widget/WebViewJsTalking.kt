/*
 * JavaScript bridge whose notify_2 is callable from page scripts and returns an empty string.
 */
package com.melrovex.xinyuyou.web.widget

import android.app.Activity
import android.webkit.JavascriptInterface

open class WebViewJsTalking(private val mActivity: Activity) {

    @JavascriptInterface//挂载点
    fun notify_2(): String {
        return ""
    }

}
