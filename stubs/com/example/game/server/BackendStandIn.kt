// Stand-in for the game's backend (the SDK's server), not the real product: a small in-memory HTTP
// server on this machine that answers every path the SDK calls, and TikTok's token/user API.
package com.example.game.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Started in-process by tests and the example host: start(port = 18080) binds to the loopback
 * address; the SDK reaches it through its XINYUYOU_SERVER / TIKTOK_API settings. Every start begins
 * with empty accounts, codes and orders. Answers are the envelope {"code","msg","data"}.
 */
object BackendStandIn {

    private class Account(
        val userid: String,
        val user: String,
        var pass: String? = null,
        val phone: String? = null,
        val third: String? = null,
        val device: String? = null,
    )

    private class Order(val id: String, val payType: String, val money: String, val info: String) {
        @Volatile
        var paid = false
    }

    // payType to the mode /pay answers; "custom" is paid on the conversion page, without /pay.
    private val channels = linkedMapOf(
        "gopay" to "webview", "alipay" to "alipay", "yxpay" to "yxpay", "custom" to "",
        "card" to "browser", "zfypay" to "zfypay", "miniprogram" to "miniprogram", "heepay" to "heepay",
    )
    private val vouchers = listOf(Triple("v1", "1 off", "1"), Triple("v5", "5 off", "5"), Triple("v0", "No voucher", "0"))
    private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOwbvpGEmIY1TCqYfhqAACHB7MQtp/9lwAAAABJRU5ErkJggg=="

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var gameId = ""
    private var gameKey = ""
    private val ids = AtomicInteger()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, Account>()
    private val codes = ConcurrentHashMap<String, String>()
    private val orders = ConcurrentHashMap<String, Order>()
    private val files = ConcurrentHashMap<String, Upload>()
    private val tiktokTokens = ConcurrentHashMap<String, String>()
    @Volatile
    private var lastOrder: String? = null

    /** Starts (or restarts) the server with the game's id and key; returns the port it listens on. */
    @JvmStatic
    @JvmOverloads
    fun start(port: Int = 18080, gameId: String = "10001", gameKey: String = "xinyuyou-game-key"): Int {
        stop()
        this.gameId = gameId
        this.gameKey = gameKey
        listOf(accounts, tokens, codes, orders, files, tiktokTokens).forEach { it.clear() }
        lastOrder = null
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                envelope(ex, 500, e.toString(), null)
            } finally {
                ex.close()
            }
        }
        s.start()
        server = s
        return s.address.port
    }

    @JvmStatic
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The code /sendCode last sent to [phone], null when none is pending. */
    @JvmStatic
    fun phoneCode(phone: String): String? = codes[phone]

    /** The id of the order made last (/pay or the conversion page), null before any. */
    @JvmStatic
    fun lastOrderId(): String? = lastOrder

    /** Marks an order paid: its pay page then leads to pay_success.html. */
    @JvmStatic
    fun markPaid(orderId: String) {
        orders[orderId]?.paid = true
    }

    @JvmStatic
    fun isPaid(orderId: String): Boolean = orders[orderId]?.paid == true

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val base = "http://" + ex.requestHeaders.getFirst("Host")
        val req = StandInProtocol.read(ex)
        when {
            path == "/policy.html" -> page(ex, "Privacy policy", "<p>This game keeps only what your account needs.</p>")
            path == "/service.html" -> page(ex, "Terms of service", "<p>Play fair; purchases are final.</p>")
            path == "/pay_success.html" -> page(ex, "Payment complete", "<p>Thank you.</p>")
            path == "/test.png" -> send(ex, 200, "image/png", Base64.getDecoder().decode(PNG))
            path.startsWith("/files/") -> files[path.removePrefix("/files/")]?.let { send(ex, 200, it.type, it.bytes) }
                ?: send(ex, 404, "text/plain", "not found".toByteArray())
            path == "/payPage" -> payPage(ex, orders[req.fields["orderId"]])
            path.startsWith("/v2/") -> tiktok(ex, path, req)
            else -> try {
                // getReq("/conversion?/conversion.html") names its page in the query's first segment.
                val first = (ex.requestURI.rawQuery ?: "").substringBefore('&')
                val action = if (first.isNotEmpty() && '=' !in first) path + "?" + URLDecoder.decode(first, "UTF-8") else path
                val p = StandInProtocol.params(req.fields, action, gameId, gameKey)
                if (path == "/conversion") return payPage(ex, order("custom", p))
                envelope(ex, 200, "ok", api(path, p, req.files, base))
            } catch (r: Refused) {
                envelope(ex, r.code, r.message ?: "", null)
            }
        }
    }

    private fun api(path: String, p: Map<String, String>, uploads: List<Upload>, base: String): Any? = when (path) {
        "/gameApi" -> mapOf(
            "gameApi" to base,
            "gameConfig" to mapOf(
                "isTourist_2" to true,
                "buttonConfigLs" to (1..4).map { mapOf("id" to it, "isOnHide" to false) },
                "companyInformation" to "Game $gameId stand-in backend",
                "sdkBackGround" to "$base/test.png",
            ),
            "readSatu" to mapOf("1" to "0", "2" to "1", "3" to "0", "4" to "0"),
        )
        "/register" -> {
            val name = p.need("user")
            val pass = p.need("pass")
            if (pass != p["verify"]) throw Refused(400, "The two passwords differ")
            if (accounts.values.any { it.user == name }) throw Refused(400, "The account name is taken")
            signIn(add { Account(it, name, pass) }, true)
        }
        "/login" -> {
            val acc = accounts.values.find { it.user == p.need("user") }
            if (acc?.pass == null || acc.pass != p["pass"]) throw Refused(400, "Wrong account name or password")
            signIn(acc, false)
        }
        "/token" -> user(authed(p, 400), p.getValue("token"), false)
        "/tourist" -> {
            val device = p["device"] ?: p["imei"] ?: ""
            accounts.values.find { it.device == device }?.let { signIn(it, false) }
                ?: signIn(add { Account(it, "guest$it", device = device) }, true)
        }
        "/loginthird" -> {
            val third = p.need("login_type") + ":" + p.need("openid_login_type")
            accounts.values.find { it.third == third }?.let { signIn(it, false) }
                ?: signIn(add { Account(it, p["nickname"]?.ifEmpty { null } ?: "user$it", third = third) }, true)
        }
        "/sendCode" -> {
            codes[p.need("phone")] = (100000..999999).random().toString()
            emptyMap<String, Any>()
        }
        "/mobileLogin" -> {
            val phone = checkCode(p)
            accounts.values.find { it.phone == phone }?.let { signIn(it, false) }
                ?: signIn(add { Account(it, phone, phone = phone) }, true)
        }
        "/resetPwd" -> {
            val phone = checkCode(p)
            val acc = accounts.values.find { it.phone == phone } ?: throw Refused(400, "No account has this phone number")
            acc.pass = newPass(p, "pass", "verify")
            tokens.values.removeIf { it === acc }
            emptyMap<String, Any>()
        }
        "/editPwdInfo" -> authed(p).let { mapOf("info" to mapOf("nick" to it.user, "issetPwd" to if (it.pass != null) "1" else "0")) }
        "/editPwd" -> {
            val acc = authed(p)
            if (acc.pass != null && acc.pass != p["old_pass"]) throw Refused(400, "The original password is wrong")
            acc.pass = newPass(p, "new_pass", "q_pass")
            tokens.values.removeIf { it === acc }
            emptyMap<String, Any>()
        }
        "/payments" -> mapOf(
            "list" to channels.keys.map {
                mapOf(
                    "payImg" to if (it == "gopay") it else "$base/test.png",
                    "payName" to it, "payType" to it, "payIsHalf" to "0",
                    "isvouchers" to if (it == "gopay" || it == "alipay") "1" else "0", "des" to "",
                )
            },
            "vouchersname" to "Vouchers", "vouchersselect" to "", "vouchersdec" to "Pick a voucher",
            "vouchersicon" to "$base/test.png", "paymoney" to (p["money"] ?: ""), "payname" to "To pay", "payisshow" to "1",
        )
        "/vouchersList" -> mapOf("list" to if (p["payType"] == "gopay" || p["payType"] == "alipay") {
            vouchers.map { (id, name, money) -> mapOf("vouchersid" to id, "vname" to name, "vmoney" to money) }
        } else emptyList())
        "/pay" -> {
            val mode = channels[p.need("payType")]?.ifEmpty { null } ?: throw Refused(400, "Unknown pay type")
            val o = order(p.getValue("payType"), p)
            mapOf("orderId" to o.id, "mode" to mode, "money" to o.money, "url" to "$base/payPage?orderId=${o.id}", "referer" to base)
        }
        "/upload" -> {
            val up = uploads.firstOrNull() ?: throw Refused(400, "No file")
            val name = UUID.randomUUID().toString() + "." + up.fileName.substringAfterLast('.', "bin")
            files[name] = up
            mapOf("url" to "$base/files/$name")
        }
        else -> throw Refused(404, "No such path: $path")
    }

    private fun Map<String, String>.need(key: String): String =
        this[key]?.ifEmpty { null } ?: throw Refused(400, "Missing $key")

    private fun add(make: (String) -> Account): Account =
        make((100000 + ids.incrementAndGet()).toString()).also { accounts[it.userid] = it }

    private fun signIn(acc: Account, isRegister: Boolean): Map<String, Any> =
        user(acc, UUID.randomUUID().toString().also { tokens[it] = acc }, isRegister)

    private fun user(acc: Account, token: String, isRegister: Boolean) =
        mapOf("user" to acc.user, "userid" to acc.userid, "token" to token, "isRegister" to isRegister)

    // A dead token: 401 on the signed-in paths, 400 on /token (whose caller then opens the full login).
    private fun authed(p: Map<String, String>, code: Int = 401): Account =
        tokens[p["token"] ?: ""]?.takeIf { it.userid == p["uid"] } ?: throw Refused(code, "Sign-in has expired, please sign in again")

    private fun checkCode(p: Map<String, String>): String {
        val phone = p.need("phone")
        if (codes[phone] == null || codes[phone] != p["code"]) throw Refused(400, "Wrong verification code")
        codes.remove(phone)
        return phone
    }

    private fun newPass(p: Map<String, String>, key: String, again: String): String {
        val pass = p.need(key)
        if (pass != p[again]) throw Refused(400, "The two passwords differ")
        return pass
    }

    private fun order(payType: String, p: Map<String, String>): Order {
        val off = vouchers.find { it.first == p["vouchersId"] }?.third?.toDouble() ?: 0.0
        val money = maxOf(0.0, (p["money"]?.toDoubleOrNull() ?: 0.0) - off)
        return Order("O" + ids.incrementAndGet(), payType, "%.2f".format(money), p["info"] ?: "")
            .also { orders[it.id] = it; lastOrder = it.id }
    }

    // An unpaid order's page reloads as that order's /payPage (the conversion page would make a new
    // order); once paid it goes on to pay_success.html.
    private fun payPage(ex: HttpExchange, o: Order?) = when {
        o == null -> page(ex, "Payment", "<p>No such order.</p>")
        o.paid -> page(ex, "Payment", "<p>Order ${o.id} is paid.</p><script>location.href='/pay_success.html'</script>")
        else -> page(ex, "Payment", "<meta http-equiv=\"refresh\" content=\"3;url=/payPage?orderId=${o.id}\"><p>Order ${o.id}: ${o.info} ${o.money} (${o.payType}), not paid yet.</p>")
    }

    // TikTok's API: the code is "<account id>.<PKCE challenge>"; the verifier must hash to the challenge.
    private fun tiktok(ex: HttpExchange, path: String, req: Request) {
        val f = req.fields
        when (path) {
            "/v2/oauth/token/" -> {
                val code = f["code"] ?: ""
                val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest((f["code_verifier"] ?: "").toByteArray())
                )
                // Only grant_type and the code's match with the verifier are checked here.
                // TikTok's real token endpoint also requires client_key and client_secret, and its
                // error answers carry error_description and log_id beside error.
                if (f["grant_type"] != "authorization_code" || code.substringAfter('.', "") != challenge) {
                    return json(ex, 400, mapOf("error" to "invalid_grant"))
                }
                val token = UUID.randomUUID().toString().also { tiktokTokens[it] = code.substringBefore('.') }
                // The account id before the dot becomes open_id; for a code "abc.XYZ" it is "abc".
                // TikTok's real answer also has refresh_token, refresh_expires_in, scope and
                // token_type, which this one leaves out.
                json(ex, 200, mapOf("access_token" to token, "expires_in" to 86400, "open_id" to tiktokTokens[token]))
            }
            "/v2/user/info/" -> {
                // The fields query parameter is not read, so open_id and display_name come back
                // whatever was asked. TikTok returns only the requested fields, together with an
                // error object. The display name uses the first eight characters of the open id.
                val openId = tiktokTokens[(ex.requestHeaders.getFirst("Authorization") ?: "").removePrefix("Bearer ")]
                    ?: return json(ex, 401, mapOf("error" to "invalid_token"))
                json(ex, 200, mapOf("data" to mapOf("user" to mapOf("open_id" to openId, "display_name" to "TikTok ${openId.take(8)}"))))
            }
            "/v2/oauth/revoke/" -> json(ex, 200, if (tiktokTokens.remove(f["token"] ?: "") != null) "revoked" else "unknown")
            else -> json(ex, 404, mapOf("error" to "not_found"))
        }
    }

    private fun envelope(ex: HttpExchange, code: Int, msg: String, data: Any?) =
        json(ex, 200, mapOf("code" to code, "msg" to msg, "data" to data))

    private fun json(ex: HttpExchange, status: Int, body: Any) =
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).toByteArray(Charsets.UTF_8))

    private fun page(ex: HttpExchange, title: String, body: String) = send(
        ex, 200, "text/html; charset=utf-8",
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>"
            .toByteArray(Charsets.UTF_8)
    )

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
