// Small stand-in for the SDK's unserved HTTP client library (com.example.game.network): building and sending requests.
package com.example.game.network.ext

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.example.game.network.callback.NetError
import com.example.game.network.callback.NetResult
import com.example.game.network.entiy.ModulesClazz
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.melrovex.xinyuyou.pg.xin_core.XinYuYouKeel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** A POST of form fields to [path] on the SDK backend. */
fun post(path: String) = NetRequest(path, true)

// "/x".post(): the same as post("/x"), under its own JVM name.
@JvmName("postPath")
fun String.post() = post(this)

/** A GET of [path] with the fields in its query. */
fun getReq(path: String) = NetRequest(path, false)

// One connection pool; each call goes through the interceptors the configurator holds now.
private val baseClient = OkHttpClient()
private val gson = Gson()

private fun client() = baseClient.newBuilder()
    .apply { interceptors() += XinYuYouKeel.getInstance().interceptors }
    .build()

class NetRequest internal constructor(private val path: String, private val isPost: Boolean) {

    private val params = LinkedHashMap<String, Any>()

    fun addParam(key: String, value: Any?) = apply { params[key] = value ?: "" }

    fun addParams(map: Map<String, *>?) = apply { map?.forEach { (k, v) -> addParam(k, v) } }

    /** The full address, the (encrypted) fields in its query: for pages opened in a web view. */
    fun toUrlString(): String = url().toString()

    fun <T> asyncObj(clazz: ModulesClazz<T>, block: NetResult<T>.(NetResult<T>) -> Unit) =
        asyncObj(null, clazz, block)

    /** Sends the request; [block] gets the answer's data parsed into [clazz]'s type. */
    fun <T> asyncObj(context: Context?, clazz: ModulesClazz<T>, block: NetResult<T>.(NetResult<T>) -> Unit) =
        send(context, false, block) { gson.fromJson(it, clazz.token) }

    /**
     * Sends the request; [block] gets the answer's data as JSON text. With a [context] the
     * configurator's loading layout shows meanwhile; [cancelable] lets Back close it and cancel the call.
     */
    fun asyncJsonString(
        context: Context? = null,
        cancelable: Boolean = false,
        block: NetResult<String>.(NetResult<String>) -> Unit,
    ) = send(context, cancelable, block) { it.toString() }

    // The fields as sent: through the configurator's GameParamDecrypt when one is set.
    private fun fields(): Map<String, String> =
        (XinYuYouKeel.getInstance().gameParamDecrypt?.onEncrypt(path, params) ?: params)
            .mapValues { it.value?.toString() ?: "" }

    private fun url(): HttpUrl {
        val keel = XinYuYouKeel.getInstance()
        val builder = ((keel.gameApiUrl ?: keel.serverUrl) + path).toHttpUrl().newBuilder()
        if (!isPost) fields().forEach { (k, v) -> builder.addQueryParameter(k, v) }
        return builder.build()
    }

    private fun request(): Request {
        val builder = Request.Builder().url(url())
        if (isPost) builder.post(FormBody.Builder().apply { fields().forEach { (k, v) -> add(k, v) } }.build())
        return builder.build()
    }

    private fun <T> send(
        context: Context?,
        cancelable: Boolean,
        block: NetResult<T>.(NetResult<T>) -> Unit,
        parse: (JsonElement) -> T?,
    ) {
        val call = client().newCall(request())
        val dialog = context?.let { loadingDialog(it, cancelable) }
        dialog?.setOnCancelListener { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(NetResult(null, null, null))

            override fun onResponse(call: Call, response: Response) {
                val result: NetResult<T> = try {
                    val json = JsonParser.parseString(response.use { it.body!!.string() }).asJsonObject
                    val code = json.get("code").asInt
                    val data = json.get("data")?.takeUnless { it.isJsonNull }
                    if (code == 200) {
                        NetResult(data?.let(parse), data?.toString() ?: "", null)
                    } else {
                        NetResult(null, null, NetError(code, json.get("msg")?.asString ?: ""))
                    }
                } catch (e: Exception) {
                    NetResult(null, null, null)
                }
                deliver(result)
            }

            private fun deliver(result: NetResult<T>) {
                Handler(Looper.getMainLooper()).post {
                    dialog?.dismiss()
                    result.block(result)
                }
            }
        })
    }
}

// The configurator's loading layout in a plain dialog, its first TextView showing the waiting message.
private fun loadingDialog(context: Context, cancelable: Boolean): Dialog? {
    val keel = XinYuYouKeel.getInstance()
    if (keel.loadingLayoutId == 0) return null
    val view = LayoutInflater.from(context).inflate(keel.loadingLayoutId, null)
    if (keel.requestWaitingMsgId != 0) firstText(view)?.setText(keel.requestWaitingMsgId)
    return Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        setCancelable(cancelable)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        show()
    }
}

private fun firstText(view: View): TextView? = when (view) {
    is TextView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { firstText(view.getChildAt(it)) }
    else -> null
}
