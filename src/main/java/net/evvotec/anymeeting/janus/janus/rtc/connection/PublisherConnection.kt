/*
 * Publishes the microphone track on a connection that makes the offer, and reconfigures its audio
 * state without renegotiating.
 */
package net.evvotec.anymeeting.janus.janus.rtc.connection

import net.evvotec.anymeeting.janus.client.JanusClient
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory

/** PublisherConnection sends the own microphone to the meeting; the server shows its audio state. */
class PublisherConnection(
    factory: PeerConnectionFactory,
    config: PeerConnection.RTCConfiguration,
    janus: JanusClient,
    sessionId: Long,
    handleId: Long
) : JanusConnection(factory, config, janus, sessionId, handleId) {

    /**
     * The audio flag follows the track's current enabled state, so a muted start publishes as
     * muted.
     */
    suspend fun publish(track: AudioTrack) = publish(track, JSONObject().put("request", "publish").put("audio", track.enabled()))

    /**
     * configure carries no jsep, so no new SDP is exchanged.
     */
    suspend fun setAudioEnabled(enabled: Boolean) = send(JSONObject().put("request", "configure").put("audio", enabled))
}
