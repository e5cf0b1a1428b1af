package com.melrovex.xinyuyou.pg.xin_core

/**
 * Pages the SDK backend serves, shown in the web panels.
 */
object XinYuYouPath {

    @JvmStatic
    fun policyIdeal(): String = XinYuYouKeel.getInstance().serverUrl + "/policy.html"

    @JvmStatic
    fun serviceIdeal(): String = XinYuYouKeel.getInstance().serverUrl + "/service.html"
}
