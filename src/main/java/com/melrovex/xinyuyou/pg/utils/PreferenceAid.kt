/*
 * Stores strings in one private preferences file, the one DeviceAid also opens by NAME; init must
 * run first, as the accessors read the lateinit mSp.
 */
package com.melrovex.xinyuyou.pg.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's SharedPreferences file. init runs when the Application is created.
 */
object PreferenceAid {

    const val NAME = "xinyuyou_sdk"

    private lateinit var mSp: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        mSp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = mSp.getString(key, null)

    fun putString(key: String, value: String) {
        // apply returns at once and writes to disk later.
        mSp.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        mSp.edit().remove(key).apply()
    }
}
