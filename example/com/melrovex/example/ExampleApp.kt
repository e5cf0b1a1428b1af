package com.melrovex.example

import com.melrovex.xinyuyou.extra_utils.analytics.AdjustTokenBean
import com.melrovex.xinyuyou.extra_utils.analytics.AnalyticsEventUtil
import com.melrovex.xinyuyou.melrovex.XinYuYou
import com.melrovex.xinyuyou.melrovex.XinYuYouApp

/**
 * The game's Application: it extends the SDK's, gives the Adjust tokens of the events the SDK
 * sends (before the start, which sends first_open) and starts the SDK.
 */
class ExampleApp : XinYuYouApp() {
    override fun onCreate() {
        super.onCreate()
        AnalyticsEventUtil.getInstance().addAdjustGameAppEventList(ADJUST_TOKENS.map { (name, token) -> AdjustTokenBean(name, token) })
        XinYuYou.init()
    }

    companion object {
        val ADJUST_TOKENS = mapOf(
            "first_open" to "fo7k2a", "userid" to "ui3m8b", "sign_up" to "su5p1c", "login" to "lg9n4d",
            "click_purchase_dialog" to "cp2d6e", "purchase" to "pc8r3f",
        )
    }
}
