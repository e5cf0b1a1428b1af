/*
 * Gson envelope whose list field carries the vouchers returned by /vouchersList.
 */
package com.melrovex.xinyuyou.pay.pop

import com.google.gson.annotations.SerializedName

data class VouchersWrapper constructor(
    @SerializedName("list") val list: MutableList<VouchersItem>? = null,
)
