/*
 * Serves both directions: publish offers the camera track, subscribe answers the server's offer
 * for one feed's video, and setVideoEnabled reconfigures the publisher.
 */
package net.evvotec.anymeeting.janus.janus.rtc.connection

import net.evvotec.anymeeting.janus.client.JanusClient
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoTrack

/** VideoConnection sends the own camera (out) or receives one participant's video (in). */
class VideoConnection(
    factory: PeerConnectionFactory,
    config: PeerConnection.RTCConfiguration,
    janus: JanusClient,
    sessionId: Long,
    handleId: Long
) : JanusConnection(factory, config, janus, sessionId, handleId) {

    suspend fun publish(track: VideoTrack) = publish(track, JSONObject().put("request", "publish").put("video", true))

    /**
     * Used on the outgoing connection and sent without jsep, so nothing is renegotiated.
     */
    suspend fun setVideoEnabled(enabled: Boolean) = send(JSONObject().put("request", "configure").put("video", enabled))

    suspend fun subscribe(feed: Long) {
        // Asks for the single feed and keeps only the video transceivers active. Audio arrives on
        // the subscriber connection instead.
        subscribe(JSONObject().put("request", "subscribe").put("feeds", JSONArray().put(feed)), MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)
    }
}
