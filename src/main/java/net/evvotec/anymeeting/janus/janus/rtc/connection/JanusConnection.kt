/*
 * Wraps one PeerConnection and its SDP exchange with the meeting's plugin handle, where publish
 * and subscribe differ in which side offers. Both go through send, which sets the local
 * description, waits for ICE gathering and attaches the gathered SDP as jsep. sdp() turns WebRTC's
 * callback observers into suspending calls, and the connection itself observes the peer
 * connection, completing gathered.
 */
package net.evvotec.anymeeting.janus.janus.rtc.connection

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.request.JanusRequest
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.MediaConstraints
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RTCStatsReport
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * JanusConnection is one WebRTC peer connection that is negotiated with the meeting server through
 * the meeting's plugin handle: a publisher sends an offer with its track and applies the server's
 * answer; a subscriber gets the server's offer for the feeds it asks for and answers it, receiving
 * only its own media kind. The description is sent once ICE gathering is complete.
 */
abstract class JanusConnection(
    factory: PeerConnectionFactory,
    config: PeerConnection.RTCConfiguration,
    private val janus: JanusClient,
    private val sessionId: Long,
    private val handleId: Long
) : PeerConnection.Observer {

    /**
     * Completes once, at the first COMPLETE gathering state. Later awaits return at once.
     */
    private val gathered = CompletableDeferred<Unit>()
    /**
     * A null from the factory becomes an IOException. The connection registers itself as observer
     * while it is still being constructed.
     */
    protected val peerConnection = factory.createPeerConnection(config, this) ?: throw IOException("No peer connection")

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState) {
        if (newState == PeerConnection.IceGatheringState.COMPLETE) gathered.complete(Unit)
    }

    /**
     * Wraps the callback form of getStats and resumes with the report it delivers.
     */
    open suspend fun getStatsReport(): RTCStatsReport? = suspendCancellableCoroutine { c -> peerConnection.getStats { c.resume(it) } }

    fun close() = peerConnection.dispose()

    /** Sends [track] to the meeting: [request] carries the offer, the server's answer is applied. */
    protected suspend fun publish(track: MediaStreamTrack, request: JSONObject) {
        peerConnection.addTrack(track, listOf(STREAM_ID))
        // The offer is created here, and send sets it and waits for gathering. The server's answer
        // comes back in the reply's jsep.
        val reply = send(request, sdp { peerConnection.createOffer(it, MediaConstraints()) })
        sdp<Unit> { peerConnection.setRemoteDescription(it, description(reply.getJSONObject("jsep"))) }
    }

    /** Receives the [kind] streams of [request]'s feeds; returns the streams the server offered. */
    protected suspend fun subscribe(request: JSONObject, kind: MediaStreamTrack.MediaType): JSONArray {
        val reply = send(request)
        val streams = JanusClient.pluginData(reply)!!.getJSONArray("streams")
        // With no streams there is no offer to answer, so the empty array is returned as is.
        if (streams.length() == 0) return streams
        sdp<Unit> { peerConnection.setRemoteDescription(it, description(reply.getJSONObject("jsep"))) }
        // The server's offer may carry both kinds of media. Transceivers of the other kind become
        // inactive, so this connection receives only kind.
        peerConnection.transceivers.filter { it.mediaType != kind }
            .forEach { it.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE) }
        // The start request carries the answer and completes the subscription.
        send(JSONObject().put("request", "start"), sdp { peerConnection.createAnswer(it, MediaConstraints()) })
        return streams
    }

    /** Sends a plugin request, with this side's description once it is set and gathered. */
    protected suspend fun send(body: JSONObject, local: SessionDescription? = null): JSONObject {
        val jsep = local?.let {
            sdp<Unit> { peerConnection.setLocalDescription(it, local) }
            // Waiting for gathering lets the sent SDP hold all candidates.
            gathered.await()
            // localDescription is read again instead of local, because after gathering it includes
            // the candidates.
            peerConnection.localDescription!!.let { d -> JSONObject().put("type", d.type.canonicalForm()).put("sdp", d.description) }
        }
        return janus.send(JanusRequest("message", sessionId, handleId, body, jsep), JSONObject::class.java)
    }

    private fun description(jsep: JSONObject) =
        SessionDescription(SessionDescription.Type.fromCanonicalForm(jsep.getString("type")), jsep.getString("sdp"))

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> sdp(call: (SdpObserver) -> Unit): T = suspendCancellableCoroutine { c ->
        call(SdpResult(c as CancellableContinuation<Any>))
    }

    /**
     * Resumes the waiting coroutine with the created description, with Unit, or with an
     * IOException carrying WebRTC's error text.
     */
    private class SdpResult(private val result: CancellableContinuation<Any>) : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) = result.resume(sdp)
        override fun onSetSuccess() = result.resume(Unit)
        override fun onCreateFailure(error: String) = result.resumeWithException(IOException(error))
        override fun onSetFailure(error: String) = result.resumeWithException(IOException(error))
    }

    companion object {
        const val STREAM_ID = "meeting"
    }
}
