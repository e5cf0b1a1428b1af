package com.melrovex.xinyuyou.pg.utils

import android.content.Context
import java.util.UUID

object DeviceAid {

    private const val KEY_UUID = "device_uuid"

    /**
     * A random id made on first use and kept in the SDK's preferences: one per install.
     */
    @JvmStatic
    @Synchronized
    fun getUUID(context: Context): String {
        val sp = context.getSharedPreferences(PreferenceAid.NAME, Context.MODE_PRIVATE)
        return sp.getString(KEY_UUID, null)
            ?: UUID.randomUUID().toString().also { sp.edit().putString(KEY_UUID, it).apply() }
    }
}
