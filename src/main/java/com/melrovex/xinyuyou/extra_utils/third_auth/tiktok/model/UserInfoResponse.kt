package com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of GET /v2/user/info/ (GetUserInfoService.getUserInfo): data.user holds the fields asked
 * for.
 */
data class UserInfoResponse(
    @SerializedName("data")
    val data: Data?,
) {
    data class Data(
        @SerializedName("user")
        val user: User?,
    )

    data class User(
        @SerializedName("open_id")
        val openId: String?,
        @SerializedName("display_name")
        val displayName: String?,
    )
}
