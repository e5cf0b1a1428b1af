/*
 * Application entry point: attachBaseContext localizes the base context through XinYuYou before
 * installing MultiDex, onCreate runs XinYuYou.initvs, and Coil gets its ImageLoader from
 * XinYuYou.newImageLoader.
 */
package com.melrovex.xinyuyou.melrovex

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import coil.ImageLoader
import coil.ImageLoaderFactory

open class XinYuYouApp : Application(), ImageLoaderFactory {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(XinYuYou.attachBaseContext(base))
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        onSDKInit()
    }

    private fun onSDKInit() {
        XinYuYou.initvs(this)
    }

    override fun newImageLoader(): ImageLoader = XinYuYou.newImageLoader(this)

}
