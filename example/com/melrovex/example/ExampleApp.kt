package com.melrovex.example

import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.melrovex.XinYuYouApp

/**
 * The game's Application: it extends the SDK's and starts the SDK.
 */
class ExampleApp : XinYuYouApp() {
    override fun onCreate() {
        super.onCreate()
        XinYuYou.init()
    }
}
