/*
 * Pairs an analytics event name with its Adjust event token, read by Gson from "name" and "token".
 */
package com.melrovex.xinyuyou.extra_utils.analytics

import com.google.gson.annotations.SerializedName

data class AdjustTokenBean(
    @SerializedName("name")
    val name:String,
    @SerializedName("token")
    val token:String,
) {
    override fun toString(): String {
        return "AdjustTokenBean(name='$name', token='$token')"
    }
}
