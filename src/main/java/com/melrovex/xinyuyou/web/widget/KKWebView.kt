/*
 * A WebView that configures its own settings and JavaScript bridge and handles its page events
 * itself. It passes itself as the delegate to its WebViewClient and WebChromeClient wrappers. It
 * tracks whether the current page has finished, routes URLs by content and scheme, and sends
 * downloads and file picking to other activities. It must be built with an Activity context, and
 * with an AppCompatActivity for file choosing, because both are cast directly.
 */
package com.melrovex.xinyuyou.web.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

import java.lang.reflect.Field

class KKWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : WebView(context, attrs), KKWebViewWebViewClientDelegate, KKWebViewWebChromeClientDelegate, DownloadListener {

    companion object {
        /**网页与js（安卓）交互属性*/
        const val androidObject = "androidObject"
    }

    private var mWebViewJsTalking: WebViewJsTalking
    private var isPageFinished = false //页面加载状态标志

    init {
        mWebViewJsTalking = WebViewJsTalking(context as Activity)
        val webSettings = settings

        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true //设置此属性，可任意比例缩放。大视图模式
        webSettings.setSavePassword(false)
        webSettings.javaScriptEnabled = true //启用js脚本
        webSettings.displayZoomControls = false
        webSettings.loadWithOverviewMode = true //自适应屏幕

        webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW //不加载混合内容

        clearCookies() //清除cookie

        webViewClient = KKWebViewWebViewClient(this)
        webChromeClient = KKWebViewWebChromeClient(this)

        setDownloadListener(this)
        // Page scripts reach the bridge's @JavascriptInterface methods through the global name
        // androidObject.
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }

    //页面是否加载完成 true加载完成,false未加载完成
    val onPageFinished: Boolean
        get() = isPageFinished


    /**
     * Binds a different bridge under the same androidObject name, in place of the one added in
     * init.
     */
    fun onNewJsTalking(mWebViewJsTalking: WebViewJsTalking) {
        addJavascriptInterface(mWebViewJsTalking, androidObject)
    }

    //清除cookie
    private fun clearCookies() {
        CookieManager.getInstance().removeAllCookie()
    }

    fun withLoad(mUrl: String) {
        loadUrl(mUrl)
    }

    fun withLoad(mUrl: String, dataStr: String) {
        loadDataWithBaseURL(mUrl, dataStr, "text/html", "UTF-8", null)
    }


    /**
     * The launcher is registered once under the key "mWebView" and then reused. Its handler reads
     * mFilePathCallback only when a result arrives, so each result answers the callback stored by
     * the latest call.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        val appCompatActivity = context as androidx.appcompat.app.AppCompatActivity
        mFilePathCallback = filePathCallback
        if (mFileChooserLauncher == null) {
            mFileChooserLauncher = appCompatActivity.activityResultRegistry.register("mWebView", fileChooserContract) { map: Map<String, Any>? ->
                mFilePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(map!!["resultCode"] as Int, (map["intent"] as Intent)))
            }
        }
        mFileChooserLauncher?.launch(fileChooserParams?.createIntent())
        return true
    }

    /**
     * Nothing is downloaded in the view; the URL opens with ACTION_VIEW in a browsable activity.
     */
    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val mActivity = context as Activity
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        mActivity.startActivity(intent)
    }

    /**
     * Back closes the host activity at once instead of stepping back through the page history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            (context as Activity).finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Checked in order. Any URL containing pay_success.html sets result 55 and closes the
     * activity. A URL not starting with "http" (so "https" passes), such as tel:123, goes to the
     * system in a new task, and a failed launch is only printed. Everything else loads here.
     * Returning true means the WebView never loads by itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()
        val mActivity = context as Activity //视图上下文
        when {
            url.contains("pay_success.html") -> {
                mActivity.setResult(55, Intent())
                mActivity.finish()
                return true
            }
            !url.startsWith("http") -> {
                try {
                    val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    mActivity.startActivity(mIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> view?.loadUrl(url)
        }
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        isPageFinished = true
    }

    /**
     * Cleared here and set again in onPageFinished, so the property reads false while a load is
     * running.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isPageFinished = false
    }

    fun onDestroy() {
        visibility = GONE
        removeAllViews()
        destroy()
        removeJavascriptInterface(androidObject)
        releaseAllWebViewCallback()
        mFileChooserLauncher?.unregister()
        mFileChooserLauncher = null
    }


    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    private val fileChooserContract: ActivityResultContract<Intent, Map<String, Any>> =
            object : ActivityResultContract<Intent, Map<String, Any>>() {
                // A null result intent becomes an empty Intent, so the cast to Intent in
                // onShowFileChooser's handler always has an object.
                override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any> {
                    return mapOf(Pair("resultCode", resultCode), Pair("intent", intent ?: Intent()))
                }

                override fun createIntent(context: Context, input: Intent): Intent {
                    return input
                }
            }
    /**
     * Clears the static sConfigCallback of android.webkit.BrowserFrame by reflection; if that
     * class or field is absent, the exception is only logged.
     */
    private fun releaseAllWebViewCallback() {
        try {
            val sConfigCallback: Field? = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback")
            if (sConfigCallback != null) {
                sConfigCallback.setAccessible(true)
                sConfigCallback.set(null, null)
            }
        } catch (e: Exception) {
            Log.e("PayWebViewActivityPanel", "ActivityWebView.class::$e")
        }
    }

}
