package com.melrovex.xinyuyou.extra_utils.aid

import android.content.Context
import android.util.Log
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.ThreadUtils
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouKeel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import java.io.File
import kotlin.concurrent.thread

/**
 * Uploads local files to the SDK backend, one multipart POST to "/upload" each, and answers the
 * uploaded addresses in the order of the paths, on the main thread. The first failure ends the
 * run, so the answer is then shorter than the paths.
 */
class UploadImgUtil private constructor() {

    companion object {
        private const val TAG = "UploadImgUtil"
        private const val PATH = "/upload"
        private val sInstance by lazy { UploadImgUtil() }
        fun getInstance(): UploadImgUtil = sInstance
    }

    private val mClient by lazy {
        OkHttpClient.Builder().apply {
            XinYuYouKeel.getInstance().interceptors.forEach { addInterceptor(it) }
        }.build()
    }

    fun onUploadImg(context: Context, paths: List<String>, scope: CoroutineScope?, callback: (List<String>) -> Unit) {
        upload(paths, "image/*", scope, callback)
    }

    fun onUpLoadVideo(paths: List<String>, scope: CoroutineScope?, callback: (List<String>) -> Unit) {
        upload(paths, "video/*", scope, callback)
    }

    /**
     * Runs in scope (whose end also drops the answer), or on a plain thread without one.
     */
    private fun upload(paths: List<String>, kind: String, scope: CoroutineScope?, callback: (List<String>) -> Unit) {
        if (scope != null) {
            scope.launch(Dispatchers.IO) {
                val urls = uploadAll(paths, kind)
                withContext(Dispatchers.Main) { callback(urls) }
            }
        } else {
            thread {
                val urls = uploadAll(paths, kind)
                ThreadUtils.runOnUiThread { callback(urls) }
            }
        }
    }

    private fun uploadAll(paths: List<String>, kind: String): List<String> {
        val urls = mutableListOf<String>()
        for (path in paths) {
            urls.add(uploadOne(File(path), kind) ?: break)
        }
        return urls
    }

    /**
     * The request's fields are those of the configurator's GameParamDecrypt (as for every
     * request), the file goes in the part "file". Answers data.url, or null on any failure.
     */
    private fun uploadOne(file: File, kind: String): String? = try {
        val keel = XinYuYouKeel.getInstance()
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: kind
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            keel.gameParamDecrypt?.onEncrypt(PATH, emptyMap())?.forEach { (k, v) ->
                addFormDataPart(k, v?.toString() ?: "")
            }
            addFormDataPart("file", file.name, file.asRequestBody(type.toMediaTypeOrNull()))
        }.build()
        val request = Request.Builder()
            .url((keel.gameApiUrl ?: keel.serverUrl) + PATH)
            .post(body)
            .build()
        mClient.newCall(request).execute().use { response ->
            val json = JSONObject(response.body?.string() ?: "")
            if (json.optInt("code") == 200) json.getJSONObject("data").getString("url") else null
        }
    } catch (e: Exception) {
        Log.d(TAG, "uploadOne: ${file.path} failed: ${e.message}")
        null
    }
}
