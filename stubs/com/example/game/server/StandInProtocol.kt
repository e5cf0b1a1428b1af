// Stand-in for the game's backend (the SDK's server), not the real product: reads a request of the
// SDK's protocol (JueParamDecrypt's three fields, ApiCrypter's AES) back into its plain parameters.
package com.example.game.server

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.TreeMap
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** An answer other than success: code and msg of the envelope. */
internal class Refused(val code: Int, msg: String) : Exception(msg)

internal class Upload(val fileName: String, val type: String, val bytes: ByteArray)

/** What a request carries: its fields (query, form body or multipart fields) and files. */
internal class Request(val fields: Map<String, String>, val files: List<Upload> = emptyList())

internal object StandInProtocol {

    fun read(ex: HttpExchange): Request {
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val query = form(ex.requestURI.rawQuery ?: "")
        if (!type.startsWith("multipart/")) return Request(query + form(String(body, Charsets.UTF_8)))
        // Parts are cut on the boundary in ISO-8859-1, which keeps every byte as one char.
        val fields = query.toMutableMap()
        val files = mutableListOf<Upload>()
        for (part in String(body, Charsets.ISO_8859_1).split("--" + type.substringAfter("boundary=").trim('"'))) {
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName == null) {
                fields[name] = String(content, Charsets.UTF_8)
            } else {
                val mime = Regex("(?i)content-type: *([^\\s;]+)").find(head)?.groupValues?.get(1)
                files += Upload(fileName, mime ?: "application/octet-stream", content)
            }
        }
        return Request(fields, files)
    }

    private fun form(s: String): Map<String, String> = s.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    /**
     * The parameters of [fields]: those of the encrypted "d" field after checking the "s" field, or the
     * fields as they are when the request is plain. [action] is the path the SDK named.
     */
    fun params(fields: Map<String, String>, action: String, gameId: String, gameKey: String): Map<String, String> {
        // Each key is gameId + a slice of n letters + a digit i; the tag is the slice's (n-1-i)th letter.
        val tagged = fields.filterKeys { it.length > gameId.length + 2 && it.startsWith(gameId) && it.last().isDigit() }
            .mapKeys { (k, _) ->
                val slice = k.substring(gameId.length, k.length - 1)
                slice.getOrNull(slice.length - 1 - k.last().digitToInt())
            }
        val d = tagged['d'] ?: return fields
        val params: Map<String, String> = try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(md5(gameKey).toByteArray(Charsets.UTF_8), "AES"),
                IvParameterSpec(md5(gameId).substring(5, 24).toByteArray(Charsets.UTF_8).copyOf(16))
            )
            val json = String(cipher.doFinal(Base64.getDecoder().decode(d)), Charsets.UTF_8)
            Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
        } catch (e: Exception) {
            throw Refused(400, "The request cannot be decrypted")
        }
        // The signature: md5 of the Base64 of all values (with action, key and game, which the JSON
        // leaves out) in key order, ascending for an even "rand", descending for an odd one.
        val all = TreeMap<String, String>(if ((params["rand"]?.toIntOrNull() ?: 0) % 2 == 0) naturalOrder() else reverseOrder())
        all.putAll(params)
        all["action"] = action
        all["key"] = gameKey
        all["game"] = gameId
        // Values that were null on the client are missing from the JSON but count as "null".
        listOf("aps", "sdkVersion", "uid", "token").forEach { all.putIfAbsent(it, "null") }
        val sign = md5(Base64.getEncoder().encodeToString(all.values.joinToString("").toByteArray(Charsets.UTF_8)))
        if (sign != tagged['s']) throw Refused(403, "The request's signature does not match")
        return params
    }

    fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
