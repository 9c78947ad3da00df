/*
 * Samples WebRTC statistics once per collection interval while the observed lifecycle is resumed,
 * and passes a mapped report to the subclass. The subclass supplies the connections to sample and
 * receives each CallStatsReport. The mapper gets the current sample, the previous sample and the
 * interval, so the previous map is the state carried from one tick to the next. Pausing stops the
 * timer and clears that state, so the first sample after a resume is mapped against an empty map.
 */
package net.evvotec.anymeeting.janus.janus.rtc.timers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import net.evvotec.anymeeting.janus.data.mapper.JanusStatsMapper
import net.evvotec.anymeeting.janus.data.model.stats.CallStatsReport
import net.evvotec.anymeeting.janus.janus.rtc.connection.JanusConnection
import net.evvotec.anymeeting.janus.util.CoroutineTimer
import org.webrtc.RTCStatsReport

/**
 * CallStatsTimer represents the timer which collects and dispatches call statistics
 * while the observed lifecycle is resumed.
 */
abstract class CallStatsTimer(
    parentScope: CoroutineScope,
    private val mapper: JanusStatsMapper
) : LifecycleObserver {

    /**
     * Holds the last sample that was reported; it is replaced only after onMediaStatsUpdated
     * returns, and it is emptied on pause.
     */
    private var previousStats: Map<JanusConnection, RTCStatsReport> = emptyMap()

    private val coroutineTimer =
        CoroutineTimer(
            parentScope,
            COLLECTION_INTERVAL_MILLIS,
            isHighPriority = true,
            logTag = "CallStatsTimer"
        )

    abstract fun getConnectionsList(): List<JanusConnection>
    abstract fun onMediaStatsUpdated(report: CallStatsReport)

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onConnected() {
        // Any exception while sampling, mapping or reporting stops the timer, which restarts only
        // on the next ON_RESUME; previousStats is then left unchanged.
        coroutineTimer.start {
            try {
                val statsResultMap = mutableMapOf<JanusConnection, RTCStatsReport>()
                for (connection in getConnectionsList()) {
                    // Connections whose stats do not arrive in time are skipped
                    val stats = withTimeoutOrNull(5000) {
                        connection.getStatsReport()
                    } ?: continue
                    // A connection skipped on this tick is also missing from the previous sample
                    // that the next tick uses.
                    statsResultMap[connection] = stats
                }
                val callStatsReport = mapper.mapCallStats(statsResultMap,
                    previousStats, COLLECTION_INTERVAL_MILLIS)
                onMediaStatsUpdated(callStatsReport)
                previousStats = statsResultMap
            } catch (e: Exception) {
                e.printStackTrace()
                coroutineTimer.stop()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onDisconnected() {
        coroutineTimer.stop()
        previousStats = emptyMap()
    }

    companion object {
        const val COLLECTION_INTERVAL_SECONDS = 1L
        /**
         * 1 s * 1000 = 1 000 ms, the interval the mapper is told lies between samples.
         */
        private val COLLECTION_INTERVAL_MILLIS = CallStatsTimer.COLLECTION_INTERVAL_SECONDS * 1000L
    }
}
