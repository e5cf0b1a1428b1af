package com.melrovex.xinyuyou.extra_utils.aid

import android.content.Context
import android.content.pm.PackageManager

object JChannelUtil {

    /**
     * The channel the app was packed for: manifest meta-data "CHANNEL", or null when it is not set.
     */
    fun getChannel(ctx: Context): String? = try {
        ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("CHANNEL")?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
