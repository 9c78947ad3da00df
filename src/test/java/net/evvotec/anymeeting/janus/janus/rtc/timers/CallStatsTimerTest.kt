/*
 * Checks that CallStatsTimer samples only between onConnected and onDisconnected and reports
 * differences between samples, using virtual time from runTest. One connection's counters grow by
 * 4000 bytes and 50 packets per sample; the other never answers its stats request. The timer runs
 * in backgroundScope, so its loop ends with the test.
 */
package net.evvotec.anymeeting.janus.janus.rtc.timers

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.test.runTest
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.mapper.JanusStatsMapper
import net.evvotec.anymeeting.janus.data.model.stats.CallStatsReport
import net.evvotec.anymeeting.janus.janus.rtc.connection.JanusConnection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class CallStatsTimerTest {

    @Test
    fun samplesEverySecondWhileResumedAndReportsTheDifference() = runTest {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RuntimeEnvironment.getApplication()).createInitializationOptions())
        val factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
        var samples = 0L
        // sends 4000 bytes (32 kbps) between two samples
        val sending = object : JanusConnection(factory, PeerConnection.RTCConfiguration(emptyList()), JanusClient(), 1, 2) {
            // samples is raised on each call and never reset, so each later sample is 4000 bytes
            // and 50 packets above the one before.
            override suspend fun getStatsReport() = RTCStatsReport(0, mapOf("out" to
                RTCStats(0, "outbound-rtp", "out", mapOf("kind" to "audio", "bytesSent" to 4000 * ++samples, "packetsSent" to 50 * samples))))
        }
        val silent = object : JanusConnection(factory, PeerConnection.RTCConfiguration(emptyList()), JanusClient(), 1, 2) {
            // Suspends until cancelled, so this connection always runs into the timer's wait
            // limit.
            override suspend fun getStatsReport(): RTCStatsReport = awaitCancellation()
        }
        val reports = ArrayList<CallStatsReport>()
        val timer = object : CallStatsTimer(backgroundScope, JanusStatsMapper()) {
            override fun getConnectionsList() = listOf<JanusConnection>(sending, silent)
            override fun onMediaStatsUpdated(report: CallStatsReport) {
                reports += report
            }
        }

        timer.onConnected()
        testScheduler.advanceTimeBy(30_000)
        timer.onDisconnected()
        // Counted after onDisconnected; 30 more virtual seconds must not add a report.
        val count = reports.size
        testScheduler.advanceTimeBy(30_000)

        assertEquals(count, reports.size)
        // the first sample has nothing to compare with; the one that does not answer in 5 s is skipped
        assertEquals("1 0 / 1 32 50", reports[0].let { "${it.connections} ${it.audioSent.bitrateKbps}" } + " / " +
            reports[1].let { "${it.connections} ${it.audioSent.bitrateKbps} ${it.audioSent.packets}" })

        reports.clear()
        timer.onConnected()
        // 7 s leaves room for the wait on the silent connection before the first report.
        testScheduler.advanceTimeBy(7_000)
        // after a pause the first sample again has no baseline
        assertEquals(0L, reports[0].audioSent.bitrateKbps)
    }
}
