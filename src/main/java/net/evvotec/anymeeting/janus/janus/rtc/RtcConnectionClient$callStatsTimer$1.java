package net.evvotec.anymeeting.janus.janus.rtc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlinx.coroutines.d0;

import net.evvotec.anymeeting.janus.data.mapper.JanusStatsMapper;
import net.evvotec.anymeeting.janus.data.model.stats.CallStatsReport;
import net.evvotec.anymeeting.janus.janus.rtc.connection.JanusConnection;
import net.evvotec.anymeeting.janus.janus.rtc.connection.PublisherConnection;
import net.evvotec.anymeeting.janus.janus.rtc.connection.SubscriberConnection;
import net.evvotec.anymeeting.janus.janus.rtc.connection.VideoConnection;
import net.evvotec.anymeeting.janus.janus.rtc.timers.CallStatsTimer;

/**
 * Stats timer bound to one RtcConnectionClient. It supplies the connections to sample and hands
 * each finished report to the client's stats reporter.
 */
public final class RtcConnectionClient$callStatsTimer$1 extends CallStatsTimer {
    final RtcConnectionClient this$0;

    RtcConnectionClient$callStatsTimer$1(RtcConnectionClient rtcConnectionClient, d0 scope, JanusStatsMapper janusStatsMapper) {
        super(scope, janusStatsMapper);
        this.this$0 = rtcConnectionClient;
    }

    @Override
    public List<JanusConnection> getConnectionsList() {
        // A new list is built on each call in this order: publisher, subscriber, outgoing video,
        // then every incoming video connection. Connections that are still null are skipped, so
        // the list can be empty.
        List<JanusConnection> arrayList = new ArrayList();
        PublisherConnection publisherConnection = RtcConnectionClient.getPublisherConnection(this.this$0);
        if (publisherConnection != null) {
            arrayList.add(publisherConnection);
        }
        SubscriberConnection subscriberConnection = RtcConnectionClient.getSubscriberConnection(this.this$0);
        if (subscriberConnection != null) {
            arrayList.add(subscriberConnection);
        }
        VideoConnection videoOutConnection = RtcConnectionClient.getVideoOutConnection(this.this$0);
        if (videoOutConnection != null) {
            arrayList.add(videoOutConnection);
        }
        // Incoming video connections are kept in a map, and only its values are added.
        Iterator it = RtcConnectionClient.getVideoInConnections(this.this$0).values().iterator();
        while (it.hasNext()) {
            arrayList.add((VideoConnection) it.next());
        }
        return arrayList;
    }

    @Override
    public void onMediaStatsUpdated(CallStatsReport callStatsReport) {
        RtcConnectionClient.getStatsReporter(this.this$0).reportStats(callStatsReport);
    }
}
