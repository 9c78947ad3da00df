/*
 * Holds one interval's summed stream figures and formats them as the lines of the debug overlay's
 * stats text.
 */
package net.evvotec.anymeeting.janus.data.model.stats

import java.util.Locale

/**
 * CallStatsReport is what the call's connections sent and received over one stats interval, per
 * media kind and direction, summed over the [connections] that answered. Its text is the debug
 * overlay's stats.
 */
data class CallStatsReport(
    val connections: Int,
    val audioSent: StreamStats,
    val audioReceived: StreamStats,
    val videoSent: StreamStats,
    val videoReceived: StreamStats
) {
    /**
     * Gives five lines, with the connection count first and each stream formatted by
     * StreamStats.toString.
     */
    override fun toString() = "Connections: $connections\nAudio out: $audioSent\nAudio in: $audioReceived\n" +
        "Video out: $videoSent\nVideo in: $videoReceived"
}

/**
 * One direction of one media kind over the interval: the bitrate, the packets sent or received, the
 * packets lost and their share of the packets expected, and for video the frame rate.
 */
data class StreamStats(
    val bitrateKbps: Long,
    val packets: Long,
    val packetsLost: Long,
    val lossPercent: Double,
    val framesPerSecond: Long?
) {
    /**
     * Locale.US keeps a point as the decimal separator, and %% prints a percent sign, giving e.g.
     * "1000 kbps, 950 packets, 50 lost (5.0 %), 30 fps". Audio has null fps, so its text has no
     * fps part.
     */
    override fun toString() = String.format(Locale.US, "%d kbps, %d packets, %d lost (%.1f %%)", bitrateKbps, packets, packetsLost, lossPercent) +
        (framesPerSecond?.let { ", $it fps" } ?: "")
}
