/*
 * mapCallStats folds the counter differences of every stats entry found in both samples into
 * four-slot arrays keyed by direction and media kind. The local stream() then turns each array
 * into a bitrate, a loss share and a frame rate over intervalMillis. COUNTERS chooses which stats
 * types count and for which direction.
 */
package net.evvotec.anymeeting.janus.data.mapper

import net.evvotec.anymeeting.janus.data.model.stats.CallStatsReport
import net.evvotec.anymeeting.janus.data.model.stats.StreamStats
import net.evvotec.anymeeting.janus.janus.rtc.connection.JanusConnection
import org.webrtc.RTCStats
import org.webrtc.RTCStatsReport

/**
 * JanusStatsMapper turns two samples of the connections' WebRTC stats, taken [intervalMillis]
 * apart, into a CallStatsReport: each RTP stream's counters are compared with the same stream in
 * the previous sample of the same connection, and the differences are summed per kind and direction.
 * A stream or connection without a previous sample adds nothing yet.
 */
class JanusStatsMapper {

    fun mapCallStats(
        current: Map<JanusConnection, RTCStatsReport>,
        previous: Map<JanusConnection, RTCStatsReport>,
        intervalMillis: Long
    ): CallStatsReport {
        // "out audio" -> differences of bytes, packets, packets lost, frames
        val sums = HashMap<String, LongArray>()
        for ((connection, report) in current) {
            val before = previous[connection]?.statsMap ?: continue
            for (stats in report.statsMap.values) {
                // Only the three RTP stats types in COUNTERS count, and every other entry is
                // skipped.
                val (direction, names) = COUNTERS[stats.type] ?: continue
                val old = before[stats.id] ?: continue
                val sum = sums.getOrPut("$direction ${stats.members["kind"]}") { LongArray(4) }
                // Slot i takes counter i of the type's list. An empty name reads as 0 through
                // count(), so outbound-rtp adds no loss and remote-inbound-rtp adds only loss,
                // both into the same "out" slots.
                names.forEachIndexed { i, name -> sum[i] += stats.count(name) - old.count(name) }
            }
        }
        fun stream(direction: String, kind: String): StreamStats {
            val (bytes, packets, lost, frames) = sums["$direction $kind"] ?: LongArray(4)
            // Received packets do not include the lost ones, sent packets do.
            val expected = if (direction == IN) packets + lost else packets
            // Bytes times 8 per millisecond is kilobits per second, so 125000 bytes in 1000 ms
            // give 1000 kbps. For incoming media, 950 received and 50 lost give 5.0 %.
            // intervalMillis must be above 0, or the Long division throws.
            return StreamStats(bytes * 8 / intervalMillis, packets, lost, if (expected > 0) 100.0 * lost / expected else 0.0,
                if (kind == "video") frames * 1000 / intervalMillis else null)
        }
        // The connection count also includes connections that had no previous sample.
        return CallStatsReport(current.size, stream(OUT, "audio"), stream(IN, "audio"), stream(OUT, "video"), stream(IN, "video"))
    }

    private fun RTCStats.count(name: String) = (members[name] as? Number)?.toLong() ?: 0L

    companion object {
        private const val OUT = "out"
        private const val IN = "in"

        /** Stats type -> direction and its counters of bytes, packets, packets lost and frames. */
        private val COUNTERS = mapOf(
            "outbound-rtp" to (OUT to listOf("bytesSent", "packetsSent", "", "framesEncoded")),
            "remote-inbound-rtp" to (OUT to listOf("", "", "packetsLost", "")),
            "inbound-rtp" to (IN to listOf("bytesReceived", "packetsReceived", "packetsLost", "framesDecoded"))
        )
    }
}
