package com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of POST /v2/oauth/token/ (GetUserInfoService.getAccessToken).
 */
data class AccessTokenResponse(
    @SerializedName("access_token")
    val accessToken: String?,
    // seconds the token stays valid
    @SerializedName("expires_in")
    val expiresIn: Int,
)
