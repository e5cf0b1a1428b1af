/*
 * Holds one Gson-parsed block of payment options along with voucher and amount text. money()
 * checks paymoney against a digits-and-dots pattern before parsing it, so a null or malformed
 * amount yields 0.0 instead of throwing, and isPayISShow() is true only for the exact string "1".
 */
package com.melrovex.xinyuyou.extra_utils.trade.model

import com.google.gson.annotations.SerializedName

data class PayBeanList(@SerializedName("list") val list: List<AndroidPayShapeListItem>,
    //优惠券部分
    @SerializedName("vouchersname") val vouchersname: String? = "",
    @SerializedName("vouchersselect") val vouchersSelect: String? = "",
    @SerializedName("vouchersdec") val vouchersDec: String? = "",
    @SerializedName("vouchersicon") val vouchersIcon: String? = "",
    //paymoney
    @SerializedName("paymoney")
    val paymoney: String? = "",
    @SerializedName("payname")
    val payname: String? = "",
    @SerializedName("payisshow")
    val payisshow: String? = ""

) {

    fun isPayISShow(): Boolean {
        return "1" == payisshow
    }

    fun money(): Double {
        return getPayParamMoney(paymoney ?: "")
    }


    private fun isNumberOrDotOnly(str: String): Boolean {
        return str.matches(Regex("^(?=.*\\d)[0-9.]+\$"))
    }

    private fun getPayParamMoney(orderAmt: String): Double {
        var doMoney = 0.0
        if (isNumberOrDotOnly(orderAmt)) {
            try {
                doMoney = orderAmt.toDouble()
            } catch (e: Exception) {

            }
        }
        return doMoney
    }
}
