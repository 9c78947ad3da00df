/*
 * A single-method interface, so a lambda can receive each finished call stats report.
 */
package net.evvotec.anymeeting.janus.janus.rtc

import net.evvotec.anymeeting.janus.data.model.stats.CallStatsReport

/** StatsReporter receives each call stats report of the RtcConnectionClient (the meeting's debug overlay shows it). */
fun interface StatsReporter {
    fun reportStats(report: CallStatsReport)
}
