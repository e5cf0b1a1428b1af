/*
 * Builds a Retrofit implementation of any service interface, with Gson parsing and basic request
 * logging. The base URL is read from the app's manifest meta-data "TIKTOK_API" on each call, so
 * each createApi call yields a new client with its own connection pool.
 */
package com.melrovex.xinyuyou.extra_utils.third_auth.tiktok.uitl

import com.blankj.utilcode.util.MetaDataUtils

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkUtils {
    /**
     * A getter rather than a stored value, so the meta-data is read again on every createApi call.
     * Retrofit throws if the value is missing, malformed or lacks a trailing "/".
     */
    private val baseUrl get() = MetaDataUtils.getMetaDataInApp("TIKTOK_API")
    fun <T> createApi(apiClass: Class<T>): T {
        // HttpLoggingInterceptor 使用默认日志输出
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // 日志级别：只记录请求行与响应状态，不输出请求头和请求体（其中含有密钥与令牌）
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

       // Connect, read and write are each capped at 60 seconds. A slow endpoint fails with a
       // timeout rather than hanging.
       return   Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(
                OkHttpClient()
                    .newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .build()
            )
            .build()
            .create(apiClass)
    }

}
