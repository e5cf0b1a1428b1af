/*
 * Builds the encrypted parameter set for an API request. onEncrypt merges the caller's parameters
 * with device, game and session fields in a TreeMap whose sort direction depends on a random
 * digit. It joins the values in that order, Base64-encodes the result and takes its MD5 as a
 * signature. It then drops three fields, serializes the rest to JSON and encrypts it with keys
 * derived from MD5s of gameKey and gameId. It returns three entries whose keys come from
 * generateKey.
 */
package com.melrovex.xinyuyou.pg.utils

import android.os.Build
import android.text.TextUtils
import android.util.Base64
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PhoneUtils
import com.example.game.network.ext.AppGlobals
import com.google.gson.Gson
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouKeel
import com.melrovex.xinyuyou.pg.xin_models.AuthInfo
import java.util.TreeMap

open class JueParamDecrypt {

    protected open val source: String =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    open fun onEncrypt (url: String, param: Map<String, Any>): Map<String, Any?> {
        val gson = Gson()
        val mutable = mutableMapOf<String, Any?>()
        mutable.putAll(param)
        // MARK: 随机因子
        val rand = (Math.random() * 10).toInt()
        // MARK: 参数排序
        val paramSort = TreeMap<String, String?> {
            o1, o2 -> if (rand % 2 == 0) {
                (o1 ?: "").compareTo(o2 ?: "")
            } else {
                (o2 ?: "").compareTo(o1 ?: "")
            }
        }
        with(paramSort) {
            put("rand", "$rand")
            put("aps", XinYuYouKeel.instance.gameId)
            put("device", DeviceAid.getUUID(AppGlobals.context))
            put("idfa", DeviceUtils.getUniqueDeviceId()) // 设备码
            if (url == "/auth" || url == "/authorize") {
                // Only the two auth actions get "onlyident", and it goes into the caller's map, so
                // it is copied in with the other caller entries below.
                mutable["onlyident"] = DeviceUtils.getUniqueDeviceId()
            }
            put("game", XinYuYouKeel.instance.gameId ?: "")
            put("isPhone", if (PhoneUtils.isPhone()) "1" else "0")
            put("imei", DeviceAid.getUUID(AppGlobals.context))
            put("phoneModel", if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND)
            put("model", if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL)
            put("androidVersion", "${Build.VERSION.SDK_INT}")
            put("sdkVersion", AppInfo.gameVersion())
            put("key", XinYuYouKeel.instance.gameKey)
            put("action", url)
            put("encrypt", "1")
            put("uid", AuthInfo.userid)
            put("token", AuthInfo.token)
            // Caller entries go in after the fixed fields, so a caller key such as "uid"
            // overwrites the fixed value. Values pass through toString, so a null becomes "null".
            for ((k, v) in mutable) {
                put(k, v.toString())
            }
            // Put last, so "time" always holds the current epoch seconds, even when the caller
            // supplied one.
            put("time", "${System.currentTimeMillis() / 1000}")
        }
        val baseString = StringBuilder()
        for (value in paramSort.values) {
            baseString.append(value)
        }

        // Base64.DEFAULT breaks long output into lines. The newlines are stripped so the MD5
        // covers the encoded text alone.
        val base64Str = Base64.encodeToString(baseString.toString().toByteArray(), Base64.DEFAULT).replace("\n", "")
        // MARK: 加密
        paramSort.remove("action")
        paramSort.remove("key")
        paramSort.remove("game")
        val jsonSts = gson.toJson(paramSort)
        var encrypted = ""
        try {
            val appIdmd5: String = MD5Aid.toMd5(XinYuYouKeel.instance.gameId)
            // If the MD5 is 24 characters or shorter, or encryption throws, encrypted stays "".
            // substring(5, 24) takes 19 characters.
            if (appIdmd5.length > 24) {
                val appKeyMd5: String = MD5Aid.toMd5(XinYuYouKeel.instance.gameKey)
                val v = appIdmd5.substring(5, 24) //  偏移量
                encrypted = ApiCrypter.encrypt(jsonSts, appKeyMd5, v)
            }
        }catch ( e: Exception) {
            e.printStackTrace()
        }

        return HashMap<String, Any?>().apply {
            putAll(
                mapOf(
                    generateKey("g") to XinYuYouKeel.instance.gameId,
                    generateKey("s") to MD5Aid.toMd5(base64Str),
                    generateKey("d") to encrypted
                )
            )
        }
    }


    /**
     * Returns gameId, then a random suffix, then the index of the tag. The suffix is 2 to 8
     * distinct characters from source with the tag in one slot. Example: numbers 4, slice "aB3x",
     * reversed ["x","3","B","a"], index 1 gives ["x","g","B","a"]. That joins to "xgBa", and
     * reversing gives "aBgx", so the result is gameId+"aBgx1". Because the index counts in the
     * reversed list, the tag ends up at position numbers-1-index from the left.
     */
    protected open fun generateKey(tag: String): String {
        var gameId = StringBuilder(XinYuYouKeel.instance.gameId)
        val numbers = (2..8).random()
        val mutableList = source.toMutableList()
        mutableList.shuffle()
        val shuffleSlice = mutableList.slice(IntRange(0, numbers-1)).joinToString("")
        val index = (0..<numbers).random()
        val list = shuffleSlice.reversed().map { it.toString() }.toMutableList()
        list[index] = tag
        val shuffleStr = list.joinToString("").reversed()
        return gameId.append(shuffleStr).append(index).toString()
    }
}
