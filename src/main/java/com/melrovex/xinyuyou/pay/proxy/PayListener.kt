package com.melrovex.xinyuyou.pay.proxy

/**
 * The game's payment result listener, handed over through PaymentProxy.onPlayingParam.
 */
interface PayListener {
    /**
     * json is the paid PayParam as JSON.
     */
    fun success(json: String)

    fun error()
}
