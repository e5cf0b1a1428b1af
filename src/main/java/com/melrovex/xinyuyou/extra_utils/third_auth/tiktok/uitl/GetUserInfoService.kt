/*
 * Declares three Retrofit calls: exchange an authorization code for an access token, read the
 * user's profile fields, and revoke a token. Each method only returns an unexecuted Call, which
 * the caller must execute or enqueue. The paths begin with "/", so Retrofit resolves them from the
 * host root and drops any path in the base URL.
 */
package com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.uitl

import com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.model.AccessTokenResponse
import com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.model.UserInfoResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface GetUserInfoService {

    /**
     * Form-encoded POST: every parameter goes into the body as a field and none may be null.
     * code_verifier must match the challenge sent with the original authorization request.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token/")
    fun getAccessToken(
        @Field("code") code: String,
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("code_verifier") codeVerifier: String
    ): Call<AccessTokenResponse>

    @GET("/v2/user/info/")
    fun getUserInfo(
        @Header("Authorization") accessToken: String,
        @Query("fields") fields: String = "open_id,union_id,avatar_url,display_name"
    ): Call<UserInfoResponse>

    @FormUrlEncoded
    @POST("/v2/oauth/revoke/")
    fun revokeAccess(
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("token") token: String
    ): Call<String>
}
