// Stand-in for a WebRTC peer connection: SDP offer/answer from its transceivers, loopback ICE, stats counted from its tracks.
package org.webrtc

import java.net.InetAddress
import java.util.UUID
import kotlin.random.Random

class PeerConnection internal constructor(
    private val config: RTCConfiguration,
    private val observer: Observer,
    private val videoCodecs: List<VideoCodecInfo>
) {
    enum class IceTransportsType { NONE, RELAY, NOHOST, ALL }
    enum class IceGatheringState { NEW, GATHERING, COMPLETE }

    class IceServer private constructor()

    class RTCConfiguration(@JvmField val iceServers: List<IceServer>) {
        @JvmField var iceTransportsType = IceTransportsType.ALL
        @JvmField var enableDscp = false
    }

    interface Observer {
        fun onIceGatheringChange(newState: IceGatheringState)
    }

    val transceivers = ArrayList<RtpTransceiver>()
    var localDescription: SessionDescription? = null
        private set
    var remoteDescription: SessionDescription? = null
        private set
    private val iceUfrag = UUID.randomUUID().toString().take(8)
    private var closed = false

    fun addTrack(track: MediaStreamTrack, streamIds: List<String>): RtpSender {
        // Always appends a transceiver with a mid taken from the count, even for a track added
        // before; the library rejects a repeated track and gives a mid only once a description is
        // applied.
        val transceiver = RtpTransceiver(transceivers.size.toString(), track.mediaType, RtpSender(track, streamIds), RtpReceiver(null))
        transceivers += transceiver
        return transceiver.sender
    }

    /**
     * Calls back synchronously before returning, as do the other SDP and stats calls here; the
     * library calls back later on its signaling thread.
     */
    fun createOffer(observer: SdpObserver, constraints: MediaConstraints) =
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.OFFER, sdp("actpass", transceivers.map { t ->
            val sender = t.sender
            val codecs = if (t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) listOf(VideoCodecInfo("opus", emptyMap()))
            else videoCodecs
            val payloads = codecs.indices.map { if (codecs[it].name == "opus") 111 else 96 + 2 * it }
            listOf("m=${sender.track()!!.kind()} 9 UDP/TLS/RTP/SAVPF ${payloads.joinToString(" ")}", "a=mid:${t.mid}",
                "a=${t.direction.sdp}", "a=msid:${sender.streamIds.first()} ${sender.track()!!.id()}",
                "a=ssrc:${sender.ssrc} cname:$iceUfrag") + codecs.indices.flatMap { i ->
                val rate = if (codecs[i].name == "opus") "48000/2" else "90000"
                listOf("a=rtpmap:${payloads[i]} ${codecs[i].name}/$rate") +
                    codecs[i].params.map { (k, v) -> "a=fmtp:${payloads[i]} $k=$v" }
            }
        })))

    /** Answers each offered section with its codecs, receiving where this side's transceiver allows it. */
    fun createAnswer(observer: SdpObserver, constraints: MediaConstraints) =
        observer.onCreateSuccess(SessionDescription(SessionDescription.Type.ANSWER, sdp("active", sections(remoteDescription!!).map { section ->
            val t = transceivers.first { it.mid == mid(section) }
            // Without a remote description, createAnswer throws NullPointerException to its
            // caller; the library reports that case through onCreateFailure.
            val receives = t.direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY ||
                t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV
            listOf(section.first(), "a=mid:${t.mid}", if (receives && direction(section) != "recvonly") "a=recvonly" else "a=inactive") +
                section.filter { it.startsWith("a=rtpmap:") || it.startsWith("a=fmtp:") }
        })))

    /** Applies this side's description; ICE gathering then adds the loopback candidate (relayed when relay only). */
    fun setLocalDescription(observer: SdpObserver, sdp: SessionDescription) {
        this.observer.onIceGatheringChange(IceGatheringState.GATHERING)
        // A relay candidate is written even with no TURN server configured, where the library
        // gathers none, and candidates go straight into the SDP with no onIceCandidate callback.
        val candidate = if (config.iceTransportsType == IceTransportsType.RELAY) "a=candidate:1 1 udp 41885439 ${LOOPBACK} ${port()} typ relay raddr 0.0.0.0 rport 0"
        else "a=candidate:1 1 udp 2122260223 ${LOOPBACK} ${port()} typ host"
        localDescription = SessionDescription(sdp.type, sdp.description.replace(Regex("(a=mid:.*\r\n)"), "$1$candidate\r\n"))
        observer.onSetSuccess()
        this.observer.onIceGatheringChange(IceGatheringState.COMPLETE)
        connect()
    }

    /** Applies the other side's description; an offer adds a receiving transceiver for each new section. */
    fun setRemoteDescription(observer: SdpObserver, sdp: SessionDescription) {
        remoteDescription = sdp
        if (sdp.type == SessionDescription.Type.OFFER) sections(sdp).filter { s -> transceivers.none { it.mid == mid(s) } }.forEach { s ->
            val audio = s.first().startsWith("m=audio")
            val track = if (audio) AudioTrack("remote-audio-${mid(s)}", null) else VideoTrack("remote-video-${mid(s)}", null)
            transceivers += RtpTransceiver(mid(s), track.mediaType, RtpSender(null, emptyList()), RtpReceiver(track),
                RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)
        }
        observer.onSetSuccess()
        connect()
    }

    /** With offer and answer in place, each transceiver the answer lets send starts sending its track. */
    private fun connect() {
        val local = localDescription ?: return
        val remote = remoteDescription ?: return
        if (local.type == remote.type || closed) return
        val answer = if (local.type == SessionDescription.Type.ANSWER) local else remote
        val accepted = sections(answer).associate { mid(it) to direction(it) }
        transceivers.forEach { t ->
            val sends = t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV ||
                t.direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
            if (sends && accepted[t.mid] in setOf("recvonly", "sendrecv")) t.sender.start()
        }
    }

    fun getStats(callback: RTCStatsCollectorCallback) {
        val now = System.nanoTime() / 1000
        // Only outbound-rtp entries are reported; the library's report also has transport,
        // candidate-pair, codec and inbound-rtp entries.
        val stats = transceivers.mapNotNull { t -> t.sender.stats(now, t.mid) }.associateBy { it.id }
        callback.onStatsDelivered(RTCStatsReport(now, stats))
    }

    fun close() {
        // Stops the senders only; later offers and descriptions still succeed, where the library
        // fails them once the connection is closed.
        closed = true
        transceivers.forEach { it.sender.stop() }
    }

    fun dispose() = close()

    private fun port() = 50000 + Random.nextInt(10000)

    private fun sdp(setup: String, sections: List<List<String>>) = (listOf("v=0", "o=- ${Random.nextLong(1L shl 62)} 2 IN IP4 ${LOOPBACK}", "s=-", "t=0 0") +
        (if (sections.isEmpty()) emptyList() else listOf("a=group:BUNDLE " + sections.joinToString(" ") { mid(it) })) +
        sections.flatMap { listOf(it.first(), "c=IN IP4 0.0.0.0", "a=ice-ufrag:$iceUfrag", "a=ice-pwd:${iceUfrag.reversed()}0123456789abcdef",
            "a=setup:$setup", "a=rtcp-mux") + it.drop(1) })
        .joinToString("\r\n", postfix = "\r\n")

    private fun sections(sdp: SessionDescription): List<List<String>> {
        val sections = ArrayList<MutableList<String>>()
        sdp.description.lines().filter { it.isNotBlank() }.forEach { if (it.startsWith("m=")) sections += mutableListOf(it) else sections.lastOrNull()?.add(it) }
        return sections
    }

    private fun mid(section: List<String>) = section.first { it.startsWith("a=mid:") }.substringAfter(':')
    private fun direction(section: List<String>) =
        section.firstOrNull { it in setOf("a=sendrecv", "a=sendonly", "a=recvonly", "a=inactive") }?.substringAfter('=') ?: "sendrecv"
}

class RtpTransceiver internal constructor(
    val mid: String,
    val mediaType: MediaStreamTrack.MediaType,
    val sender: RtpSender,
    val receiver: RtpReceiver,
    private var currentDirection: RtpTransceiverDirection = RtpTransceiverDirection.SEND_RECV
) {
    enum class RtpTransceiverDirection(internal val sdp: String) {
        SEND_RECV("sendrecv"), SEND_ONLY("sendonly"), RECV_ONLY("recvonly"), INACTIVE("inactive")
    }

    val direction get() = currentDirection

    fun setDirection(direction: RtpTransceiverDirection): Boolean {
        currentDirection = direction
        return true
    }
}

/** Sends what its track hands on from the moment the connection is up until it closes. */
class RtpSender internal constructor(private val track: MediaStreamTrack?, internal val streamIds: List<String>) {
    internal val ssrc = Random.nextLong(1L shl 32)
    private var start: DoubleArray? = null
    private var end: DoubleArray? = null

    fun track() = track

    internal fun start() {
        if (start == null) start = track?.counts()
    }

    internal fun stop() {
        if (start != null && end == null) end = track?.counts()
    }

    internal fun stats(timestampUs: Long, mid: String): RTCStats? {
        val first = start ?: return null
        val now = end ?: track!!.counts()
        val sent = LongArray(3) { (now[it] - first[it]).toLong() }
        val members = mutableMapOf<String, Any>("kind" to track!!.kind(), "mid" to mid, "ssrc" to ssrc,
            "packetsSent" to sent[1], "bytesSent" to sent[2].toBigInteger())
        if (track is VideoTrack) members["framesEncoded"] = sent[0]
        return RTCStats(timestampUs, "outbound-rtp", "OT$mid$ssrc", members)
    }
}

/**
 * Keeps its track but has no track() accessor, unlike the library's receiver.
 */
class RtpReceiver internal constructor(private val track: MediaStreamTrack?)

class SessionDescription(@JvmField val type: Type, @JvmField val description: String) {
    enum class Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        fun canonicalForm() = name.lowercase()

        companion object {
            @JvmStatic
            fun fromCanonicalForm(canonical: String) = valueOf(canonical.uppercase())
        }
    }
}

interface SdpObserver {
    fun onCreateSuccess(sdp: SessionDescription)
    fun onSetSuccess()
    fun onCreateFailure(error: String)
    fun onSetFailure(error: String)
}

class RTCStats(val timestampUs: Long, val type: String, val id: String, val members: Map<String, Any>)

class RTCStatsReport(val timestampUs: Long, val statsMap: Map<String, RTCStats>)

fun interface RTCStatsCollectorCallback {
    fun onStatsDelivered(report: RTCStatsReport)
}

private val LOOPBACK: String = InetAddress.getLoopbackAddress().hostAddress
