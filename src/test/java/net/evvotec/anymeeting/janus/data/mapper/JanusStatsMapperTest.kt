/*
 * Feeds JanusStatsMapper two stats samples per connection and checks the text of the result.
 * Bitrate, packet and loss numbers come from the change between the previous and current sample,
 * and fps from the change in decoded frames over the 1000 interval. A connection without a
 * previous sample counts towards Connections but adds nothing else.
 */
package net.evvotec.anymeeting.janus.data.mapper

import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.janus.rtc.connection.PublisherConnection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

@RunWith(RobolectricTestRunner::class)
class JanusStatsMapperTest {

    private fun report(vararg stats: RTCStats) = RTCStatsReport(0, stats.associateBy { it.id })

    private fun stats(type: String, id: String, vararg members: Pair<String, Any>) = RTCStats(0, type, id, mapOf(*members))

    @Test
    fun bitratesAndLossComeFromTheDifferenceOfTwoSamples() {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RuntimeEnvironment.getApplication()).createInitializationOptions())
        val factory = PeerConnectionFactory.builder().createPeerConnectionFactory()
        // Two connections of the same kind, used only as map keys to tell the samples apart.
        val (first, second) = List(2) { PublisherConnection(factory, PeerConnection.RTCConfiguration(emptyList()), JanusClient(), 1, 2) }
        // Audio bytes are BigInteger while the other counters are Long or Int, so the result holds
        // only if the mapper reads all of them as numbers.
        val previous = report(
            stats("outbound-rtp", "out", "kind" to "audio", "bytesSent" to 1000.toBigInteger(), "packetsSent" to 10L),
            stats("remote-inbound-rtp", "remote", "kind" to "audio", "packetsLost" to 0),
            stats("inbound-rtp", "in", "kind" to "video", "bytesReceived" to 5000L, "packetsReceived" to 90L, "packetsLost" to 0, "framesDecoded" to 3L))
        val current = report(
            stats("outbound-rtp", "out", "kind" to "audio", "bytesSent" to 5000.toBigInteger(), "packetsSent" to 60L),
            stats("remote-inbound-rtp", "remote", "kind" to "audio", "packetsLost" to 3),
            stats("inbound-rtp", "in", "kind" to "video", "bytesReceived" to 130000L, "packetsReceived" to 180L, "packetsLost" to 10, "framesDecoded" to 33L),
            stats("outbound-rtp", "new", "kind" to "video", "bytesSent" to 9999L, "packetsSent" to 9L))

        // the second connection has no previous sample yet and adds nothing
        val result = JanusStatsMapper().mapCallStats(mapOf(first to current, second to current), mapOf(first to previous), 1000)

        // Audio out: 5000-1000=4000 bytes in 1000 is 32 kbps, 60-10=50 packets, 3 lost of 50 is
        // 6.0 %. Video in: 125000 bytes is 1000 kbps, 90 packets, 10 lost of 90+10 is 10.0 %,
        // 33-3=30 frames gives 30 fps.
        assertEquals("Connections: 2\nAudio out: 32 kbps, 50 packets, 3 lost (6.0 %)\nAudio in: 0 kbps, 0 packets, 0 lost (0.0 %)\n" +
            "Video out: 0 kbps, 0 packets, 0 lost (0.0 %), 0 fps\nVideo in: 1000 kbps, 90 packets, 10 lost (10.0 %), 30 fps", result.toString())
    }
}
