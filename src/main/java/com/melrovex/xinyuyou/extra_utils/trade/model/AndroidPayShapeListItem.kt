/*
 * Describes one payment option parsed by Gson, extending PayShape.NorPayShapeListItem with the
 * serialized "des" text, a mutable link back to the PayBeanList that holds it and an optional
 * attached voucher.
 */
package com.melrovex.xinyuyou.extra_utils.trade.model

import com.google.gson.annotations.SerializedName
import com.melrovex.xinyuyou.pay.pop.VouchersItem
import com.melrovex.xinyuyou.pg.pay.PayShape

/**
 * 支付方式条目，基于PayShape基类
 */
data class AndroidPayShapeListItem(
    //json 扩展字段
    @SerializedName("des") val des: String,
    //上级索引
    var parent: PayBeanList? = null,
    //优惠券
    var mVouchers: VouchersItem? = null
) : PayShape.NorPayShapeListItem() {
    /**
     * Compile-time string constants kept in the companion so they can be read without an instance.
     */
    companion object {
        // 自定义支付的字段
        const val customPay = "custom"

        const val googlePaying = "gopay"

        const val MODEL_PAY_MINI_PROGRAM = "miniprogram"
        const val MODEL_PAY_HEE_PAY = "heepay"
        const val MODEL_PAY_A_LI_PAY = "alipay"
        const val MODEL_PAY_Z_F_Y_PAY = "zfypay"
        const val MODEL_PAY_WEB_VIEW = "webview"
        const val MODEL_PAY_BROWSER = "browser"

        const val  APPS_FLYER_ORDER = "yxpay"
    }
}
