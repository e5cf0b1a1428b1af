/*
 * Models an entry in a list of payment options that Gson reads from JSON. The base type's
 * payment-type name defaults to empty. The nested subclass returns its payType there and reads a
 * vouchers flag.
 */
package com.melrovex.xinyuyou.pg.pay

import com.google.gson.annotations.SerializedName

open class PayShape {
    companion object {
        const val googlePaying = "gopay"
    }


    open class NorPayShapeListItem(
        @SerializedName("payImg") val payImg: String = "",
        @SerializedName("payName") val payName: String = "",
        @SerializedName("payType") val payType: String = "",
        @SerializedName("payIsHalf") val payIsHalf: String = "",
        @SerializedName("isvouchers") val isVouchers: String? = ""
    ) : PayShape() {

        fun isOnVouchers(): Boolean {
            // A null isVouchers counts as empty, so only the exact string "1" returns true.
            return (isVouchers ?: "") == "1"
        }

        override fun getPayTypeName(): String {
            return payType ?: ""
        }
    }


    open fun getPayTypeName(): String {
        return ""
    }
}
