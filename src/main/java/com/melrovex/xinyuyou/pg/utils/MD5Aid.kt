package com.melrovex.xinyuyou.pg.utils

import java.security.MessageDigest

object MD5Aid {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    @JvmStatic
    fun toMd5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
