/*
 * Keeps one shared payment listener for the app. onPlayingParam stores the listener and returns a
 * new PaymentParamBuilder. iPayListener reads the listener back, and payingEnd clears it.
 * getInstance creates the single instance on first use.
 */
package com.melrovex.xinyuyou.pay.proxy

/**
 * 支付代理类
 * 用于管理支付流程和回调
 */
class PaymentProxy private constructor() {
    private  var mPayListener: PayListener? = null

    val iPayListener: PayListener?
        get() = mPayListener

    fun onPlayingParam(mPayListener: PayListener?): PaymentParamBuilder {
        this.mPayListener = mPayListener
        return PaymentParamBuilder()
    }

    fun payingEnd() {
        this.mPayListener = null
    }

    companion object {
        private var mInstance: PaymentProxy? = null

        @JvmStatic
        fun getInstance(): PaymentProxy {
            return mInstance ?: PaymentProxy().also { mInstance = it }
        }
    }
}
