package com.melrovex.xinyuyou.pg.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The request protocol's cipher (see JueParamDecrypt).
 */
object ApiCrypter {

    /**
     * AES/CBC/PKCS5Padding with the UTF-8 bytes of key (32 chars: AES-256) and the first 16 UTF-8
     * bytes of iv; the result is Base64 without line breaks.
     */
    @JvmStatic
    fun encrypt(text: String, key: String, iv: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8).copyOf(16))
        )
        return Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
