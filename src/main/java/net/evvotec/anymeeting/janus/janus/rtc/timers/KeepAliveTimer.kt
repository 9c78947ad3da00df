/*
 * Sends a keep-alive request for one Janus session every 29 s (29 * 1000 = 29 000 ms) while the
 * observed lifecycle is resumed, and stops on pause. A failed send stops the timer until the next
 * resume. Only a timeout failure is reported to the optional listener.
 */
package net.evvotec.anymeeting.janus.janus.rtc.timers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.request.session.KeepAliveRequest
import net.evvotec.anymeeting.janus.util.CoroutineTimer

/**
 * KeepAliveTimer represents the timer that keeps the Janus session alive
 * by sending keep-alive requests while the observed lifecycle is resumed.
 */
class KeepAliveTimer(
    parentScope: CoroutineScope,
    private val janus: JanusClient,
    private val sessionId: Long,
    private val timeoutExceptionListener: (() -> Unit)? = null
) : LifecycleObserver {

    private val coroutineTimer =
        CoroutineTimer(
            parentScope,
            KEEPALIVE_INTERVAL_SECONDS * 1000,
            isHighPriority = true,
            logTag = "KeepAliveTimer"
        )

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onConnected() {
        coroutineTimer.start {
            try {
                // The response is requested as Any and discarded; only whether the send throws
                // matters.
                janus.send(KeepAliveRequest(sessionId), Any::class.java)
            } catch (ex: Exception) {
                ex.printStackTrace()
                coroutineTimer.stop()
                // Any other exception stops the keep-alive with only a printed stack trace.
                if (ex is TimeoutCancellationException) {
                    timeoutExceptionListener?.invoke()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onDisconnected() {
        coroutineTimer.stop()
    }

    companion object {
        private const val KEEPALIVE_INTERVAL_SECONDS = 29L
    }
}
