/*
 * Subscribes to the server's audio streams and returns which feeds have video, so the caller can
 * open a video connection for each of them.
 */
package net.evvotec.anymeeting.janus.janus.rtc.connection

import net.evvotec.anymeeting.janus.client.JanusClient
import org.json.JSONObject
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory

/** SubscriberConnection receives the audio of every other participant of the meeting. */
class SubscriberConnection(
    factory: PeerConnectionFactory,
    config: PeerConnection.RTCConfiguration,
    janus: JanusClient,
    sessionId: Long,
    handleId: Long
) : JanusConnection(factory, config, janus, sessionId, handleId) {

    /** Returns the feeds that send video. */
    suspend fun subscribe(): Set<Long> {
        val streams = subscribe(JSONObject().put("request", "subscribe"), MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO)
        // Collects the feed ids of streams of type video. For example, streams audio 5, video 5
        // and video 7 give {5, 7}.
        return (0 until streams.length()).map { streams.getJSONObject(it) }.filter { it.getString("type") == "video" }
            .map { it.getLong("feed") }.toSet()
    }
}
