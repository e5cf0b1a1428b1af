package com.melrovex.xinyuyou.pay.proxy

import android.app.Activity
import com.melrovex.xinyuyou.pay.PaymentActivity
import com.melrovex.xinyuyou.pg.xin_models.deal_param.PayParam

/**
 * Collects the game's order for PaymentProxy.onPlayingParam, e.g.
 * onPlayingParam(listener).setMoney("9.99").setInfo("Gems").setExt("$").toPay(activity).
 * The listener stays with PaymentProxy until PaymentActivity ends.
 */
class PaymentParamBuilder {

    private val mParam = PayParam()

    fun setMoney(money: String): PaymentParamBuilder {
        mParam.money = money
        return this
    }

    fun setPayType(payType: String): PaymentParamBuilder {
        mParam.payType = payType
        return this
    }

    fun setInfo(info: String): PaymentParamBuilder {
        mParam.info = info
        return this
    }

    fun setExt(ext: String): PaymentParamBuilder {
        mParam.ext = ext
        return this
    }

    fun setVouchersId(vouchersId: String): PaymentParamBuilder {
        mParam.vouchersId = vouchersId
        return this
    }

    /**
     * Opens the payment screen with the collected order.
     */
    fun toPay(mActivity: Activity) {
        PaymentActivity.entry(mActivity, mParam)
    }
}
