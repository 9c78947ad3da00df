/*
 * Request/reply over one WebSocket. send tags each request with a fresh UUID transaction and keeps
 * a CompletableDeferred in pending under it. The socket listener completes the matching deferred,
 * or passes the message to listeners when no send waits for it. close and connection loss fail
 * every waiting send with IOException.
 */
package net.evvotec.anymeeting.janus.client

import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import net.evvotec.anymeeting.janus.data.request.JanusRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * JanusClient talks to the meeting server over a WebSocket. Each request gets a transaction, and
 * [send] waits for the reply with the same transaction. Every other message (plugin events,
 * session time-outs) goes to the listeners, and so does the loss of the connection, as
 * {"janus":"closed","reason":...}.
 */
class JanusClient @JvmOverloads constructor(
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS
) {
    /**
     * Volatile because OkHttp's callbacks read it on their own threads while connect, close and
     * send change it.
     */
    @Volatile
    private var webSocket: WebSocket? = null
    private val pending = ConcurrentHashMap<String, CompletableDeferred<JSONObject>>()
    private val listeners = CopyOnWriteArrayList<(JSONObject) -> Unit>()

    fun addListener(listener: (JSONObject) -> Unit) {
        listeners += listener
    }

    fun removeListener(listener: (JSONObject) -> Unit) {
        listeners -= listener
    }

    fun connect(url: String) {
        // Closes any earlier socket first and fails its waiting sends, so only one connection is
        // live at a time.
        close()
        webSocket = httpClient.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val message = JSONObject(text)
                // A reply whose send already timed out has been removed from pending by that
                // send's finally, so it reaches the listeners like an event.
                val reply = pending.remove(message.optString("transaction"))
                if (reply != null) reply.complete(message) else listeners.forEach { it(message) }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = lost(webSocket, reason)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = lost(webSocket, t.toString())
        })
    }

    fun close() {
        // 1000 is the WebSocket normal-closure code. The socket's own onClosed arrives later,
        // after webSocket is null, so it fails the identity check in lost and no closed message
        // reaches the listeners.
        webSocket?.close(1000, null)
        webSocket = null
        failPending("Connection closed")
    }

    /**
     * Sends [request] and returns the reply as [responseType] (JSONObject, or Any for the raw reply).
     * Throws TimeoutCancellationException when no reply comes in time, and [JanusException] when the
     * server or its plugin refuses the request.
     */
    suspend fun <T> send(request: JanusRequest, responseType: Class<T>): T {
        val transaction = UUID.randomUUID().toString()
        val reply = CompletableDeferred<JSONObject>()
        // Registered before sending, so a reply that arrives at once still finds its deferred.
        pending[transaction] = reply
        try {
            // Without a socket this throws IOException, and finally still removes the entry.
            val socket = webSocket ?: throw IOException("Not connected")
            socket.send(request.toJson().put("transaction", transaction).toString())
            // With the default 10_000 ms, a reply that has not arrived after 10 seconds ends the
            // wait with TimeoutCancellationException.
            val message = withTimeout(timeoutMillis) { reply.await() }
            // A refusal can come in two shapes: the server's top-level error object, or the
            // plugin's error_code inside plugindata.data. Either one becomes JanusException.
            message.optJSONObject("error")?.let { throw JanusException(it.optInt("code"), it.optString("reason")) }
            pluginData(message)?.takeIf { it.has("error_code") }?.let { throw JanusException(it.getInt("error_code"), it.optString("error")) }
            // cast throws ClassCastException unless T is JSONObject or a supertype of it, such as
            // Any.
            return responseType.cast(message)
        } finally {
            pending.remove(transaction)
        }
    }

    private fun lost(socket: WebSocket, reason: String) {
        // Ignores callbacks from a socket that has already been replaced, or closed through
        // close().
        if (webSocket !== socket) return
        webSocket = null
        failPending("Connection lost: $reason")
        listeners.forEach { it(JSONObject().put("janus", "closed").put("reason", reason)) }
    }

    private fun failPending(reason: String) {
        pending.values.forEach { it.completeExceptionally(IOException(reason)) }
        pending.clear()
    }

    companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 10_000L

        /** The plugin's data of a reply or event: plugindata.data, or null. */
        @JvmStatic
        fun pluginData(message: JSONObject): JSONObject? = message.optJSONObject("plugindata")?.optJSONObject("data")
    }
}

/** A request the meeting server or its plugin refused, with the server's error code. */
class JanusException(val code: Int, message: String) : IOException(message)
