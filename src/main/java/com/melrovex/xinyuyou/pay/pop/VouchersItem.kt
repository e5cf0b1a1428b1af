/*
 * Gson model for a voucher whose amount arrives as text; money parses it and yields 0.0 for null,
 * empty or malformed values.
 */
package com.melrovex.xinyuyou.pay.pop

import com.google.gson.annotations.SerializedName

data class VouchersItem constructor(
    @SerializedName("vname") val name: String? = "",
    @SerializedName("vouchersid") val id: String? = "",
    @SerializedName("vmoney") val vmoney: String? = "",
){
    val money get() = getPayParamMoney(vmoney ?: "")

    private fun isNumberOrDotOnly(str: String): Boolean {
        val regex = "^(?=.*\\d)[0-9.]+$".toRegex()
        return regex.matches(str)
    }
    fun getPayParamMoney(param: String): Double {
        return if(isNumberOrDotOnly(param)){
            try {
                param.toDouble()
            }catch (e: Exception){
                0.0
            }
        }else{
            0.0
        }
    }
}
