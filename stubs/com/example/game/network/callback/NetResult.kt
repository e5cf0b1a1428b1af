// Small stand-in for the SDK's unserved HTTP client library (com.example.game.network): a request's outcome.
package com.example.game.network.callback

/** An answer whose code is not 200: the backend's code and message. */
class NetError(val code: Int, val msg: String)

/**
 * The outcome of one request, handed to the async block on the main thread. It is exactly one of:
 * success (raw set: the answer's data as JSON text, data its parsed form), failure (error set), or
 * cancel (neither: network failure or an unparsable answer).
 */
class NetResult<T> internal constructor(
    internal val data: T?,
    internal val raw: String?,
    internal val error: NetError?,
)

/** Runs [block] with the parsed data on success (not when the answer's data is empty). */
fun <T> NetResult<T>.success(block: (T) -> Unit) {
    if (data != null) block(data)
}

// The receiver-less forms, success(it) { } inside the async block, take their own JVM names.
@JvmName("successOf")
fun <T> success(result: NetResult<T>, block: (T) -> Unit) = result.success(block)

/** Runs [block] with the answer's data as JSON text on success ("" when there is none). */
fun NetResult<*>.successRaw(block: (String) -> Unit) {
    raw?.let(block)
}

@JvmName("successRawOf")
fun successRaw(result: NetResult<*>, block: (String) -> Unit) = result.successRaw(block)

fun NetResult<*>.failure(block: (NetError) -> Unit) {
    error?.let(block)
}

@JvmName("failureOf")
fun failure(result: NetResult<*>, block: (NetError) -> Unit) = result.failure(block)

fun NetResult<*>.cancel(block: () -> Unit) {
    if (raw == null && error == null) block()
}

@JvmName("cancelOf")
fun cancel(result: NetResult<*>, block: () -> Unit) = result.cancel(block)
