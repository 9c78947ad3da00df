/*
 * Owns the WebRTC factory, the local tracks and every JanusConnection of a call, all made by
 * connection() on the one session and handle given to start. start publishes, optionally starts
 * the camera and subscribes. The Janus listener resubscribes on participant events, the setters
 * change tracks and tell the server, and stop closes and clears everything. One Mutex serialises
 * start, the setters and the event-driven resubscribe, and callStatsTimer reads the connection
 * fields to sample their stats.
 */
package net.evvotec.anymeeting.janus.janus.rtc

import android.content.Context
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.mapper.JanusStatsMapper
import net.evvotec.anymeeting.janus.data.model.stats.CallStatsReport
import net.evvotec.anymeeting.janus.janus.rtc.connection.JanusConnection
import net.evvotec.anymeeting.janus.janus.rtc.connection.PublisherConnection
import net.evvotec.anymeeting.janus.janus.rtc.connection.SubscriberConnection
import net.evvotec.anymeeting.janus.janus.rtc.connection.VideoConnection
import net.evvotec.anymeeting.janus.janus.rtc.timers.CallStatsTimer
import org.json.JSONObject
import org.webrtc.Camera2Enumerator
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule
import timber.log.Timber

/**
 * RtcConnectionClient holds the call's media connections, all negotiated on the meeting's plugin
 * handle: the publisher sends the microphone, the subscriber receives the others' audio, the
 * outgoing video connection sends the camera and one incoming video connection per participant
 * receives that participant's camera. When participants join, leave or change their media, the
 * subscriptions are renewed. While the lifecycle that [callStatsTimer] observes is resumed, the
 * connections' stats reach [statsReporter] every second.
 *
 * The kept settings configure the media engine: hardware codecs (else software encoders only), the
 * hardware echo canceller, ICE transports (relay only), DSCP marking, and the video quality (the
 * ordinal of low, medium, high) which sets the camera's capture format when the camera starts. Use
 * it from the scope's thread.
 */
class RtcConnectionClient @JvmOverloads constructor(
    private val context: Context,
    scope: CoroutineScope,
    private val statsReporter: StatsReporter,
    hardwareCodecsEnabled: Boolean = true,
    hardwareEchoCancelerEnabled: Boolean = true,
    iceTransportsEnabled: Boolean = false,
    dscpEnabled: Boolean = false,
    var videoQuality: Int = 2,
    mapper: JanusStatsMapper = JanusStatsMapper()
) {
    private val factory: PeerConnectionFactory
    /**
     * One configuration is shared by every connection this client creates, and it lists no ICE
     * servers.
     */
    private val config = PeerConnection.RTCConfiguration(emptyList()).apply {
        iceTransportsType = if (iceTransportsEnabled) PeerConnection.IceTransportsType.RELAY else PeerConnection.IceTransportsType.ALL
        enableDscp = dscpEnabled
    }
    /**
     * Serialises start, the setters and the participant-event resubscribe, so their subscribe runs
     * do not overlap on videoInConnections.
     */
    private val mutex = Mutex()
    /**
     * Set by start and cleared by stop. While it is null, the listener's resubscribe and
     * setIncomingVideoEnabled do nothing beyond storing state.
     */
    private var janus: JanusClient? = null
    private var sessionId = 0L
    private var handleId = 0L
    /**
     * startCamera sets capturer and videoTrack before videoOutConnection, so a non-null
     * videoOutConnection means both exist until stop.
     */
    private var capturer: VideoCapturer? = null
    private var videoTrack: VideoTrack? = null
    /**
     * Read by subscribe: false makes the wanted feed set empty, which closes every incoming video
     * connection.
     */
    private var incomingVideoEnabled = true
    private var publisherConnection: PublisherConnection? = null
    private var subscriberConnection: SubscriberConnection? = null
    private var videoOutConnection: VideoConnection? = null
    /**
     * Incoming video connections are keyed by feed id. LinkedHashMap keeps them in opening order,
     * which is also the order the stats timer samples them in.
     */
    private val videoInConnections = LinkedHashMap<Long, VideoConnection>()

    init {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions())
        // DefaultVideoEncoderFactory(null, true, true) offers hardware encoders with software
        // fallback and no shared EGL context. Only the encoder factory depends on the setting.
        factory = PeerConnectionFactory.builder()
            .setAudioDeviceModule(JavaAudioDeviceModule.builder(context)
                .setUseHardwareAcousticEchoCanceler(hardwareEchoCancelerEnabled).createAudioDeviceModule())
            .setVideoEncoderFactory(if (hardwareCodecsEnabled) DefaultVideoEncoderFactory(null, true, true) else SoftwareVideoEncoderFactory())
            .createPeerConnectionFactory()
    }

    /**
     * This property must stay after init because it needs factory, which init assigns. Property
     * initialisers and init blocks run in textual order.
     */
    private val audioTrack = factory.createAudioTrack("audio", factory.createAudioSource(MediaConstraints()))

    /**
     * JanusClient calls this for each incoming message. Only participant joined, left or updated
     * events lead to a resubscribe, which is launched in the scope because the callback cannot
     * suspend.
     */
    private val listener: (JSONObject) -> Unit = { message ->
        if (JanusClient.pluginData(message)?.optString("event") in PARTICIPANT_EVENTS) {
            scope.launch {
                try {
                    // The check under the lock makes a resubscribe that was launched before stop,
                    // but runs after it, do nothing.
                    mutex.withLock { if (janus != null) subscribe() }
                } catch (e: IOException) {
                    Timber.e(e, "Subscribing failed")
                }
            }
        }
    }

    /**
     * Stats timer bound to this client. It supplies the connections to sample and hands each
     * finished report to the client's stats reporter.
     */
    val callStatsTimer: CallStatsTimer = object : CallStatsTimer(scope, mapper) {
        override fun getConnectionsList(): List<JanusConnection> {
            // A new list is built on each call in this order: publisher, subscriber, outgoing video,
            // then every incoming video connection. Connections that are still null are skipped, so
            // the list can be empty.
            val arrayList = ArrayList<JanusConnection>()
            val publisherConnection = this@RtcConnectionClient.publisherConnection
            if (publisherConnection != null) {
                arrayList.add(publisherConnection)
            }
            val subscriberConnection = this@RtcConnectionClient.subscriberConnection
            if (subscriberConnection != null) {
                arrayList.add(subscriberConnection)
            }
            val videoOutConnection = this@RtcConnectionClient.videoOutConnection
            if (videoOutConnection != null) {
                arrayList.add(videoOutConnection)
            }
            // Incoming video connections are kept in a map, and only its values are added.
            val it = videoInConnections.values.iterator()
            while (it.hasNext()) {
                arrayList.add(it.next())
            }
            return arrayList
        }

        override fun onMediaStatsUpdated(report: CallStatsReport) {
            statsReporter.reportStats(report)
        }
    }

    /**
     * Starts the call on the meeting's session and handle: publishes the microphone (muted unless
     * [microphoneEnabled]) and, when [cameraEnabled], the camera, then subscribes to the others.
     * Throws what the server refuses (JanusException) or IOException.
     */
    suspend fun start(janus: JanusClient, sessionId: Long, handleId: Long, microphoneEnabled: Boolean, cameraEnabled: Boolean) {
        mutex.withLock {
            // janus, sessionId and handleId must be set first, because connection() reads them for
            // every connection made below.
            this.janus = janus
            this.sessionId = sessionId
            this.handleId = handleId
            // Listening starts before the first subscribe, so an event arriving in the meantime
            // queues a resubscribe behind the lock.
            janus.addListener(listener)
            // This is set before publishing because PublisherConnection.publish sends the track's
            // enabled state as the audio flag.
            audioTrack.setEnabled(microphoneEnabled)
            // The connection is assigned before publish runs, so it is still set for stop to close
            // even when publishing throws.
            connection(::PublisherConnection).also { publisherConnection = it }.publish(audioTrack)
            if (cameraEnabled) startCamera()
            subscribe()
        }
    }

    suspend fun setMicrophoneEnabled(enabled: Boolean) {
        mutex.withLock {
            audioTrack.setEnabled(enabled)
            publisherConnection?.setAudioEnabled(enabled)
        }
    }

    suspend fun setCameraEnabled(enabled: Boolean) {
        mutex.withLock {
            val connection = videoOutConnection
            // videoQuality indexes FORMATS, so it must be 0, 1 or 2. For example, 1 captures
            // 640x480 at 24 fps.
            val (width, height, fps) = FORMATS[videoQuality]
            when {
                // Without an outgoing connection the camera was never started. Enabling starts and
                // publishes it, and disabling does nothing.
                connection == null -> if (enabled) startCamera()
                enabled -> {
                    // Capture restarts with the current videoQuality, so a quality changed while
                    // the camera was off takes effect here.
                    capturer!!.startCapture(width, height, fps)
                    videoTrack!!.setEnabled(true)
                    connection.setVideoEnabled(true)
                }
                else -> {
                    // Disabling also stops the capture, while the connection and track are kept
                    // for re-enabling.
                    videoTrack!!.setEnabled(false)
                    capturer!!.stopCapture()
                    connection.setVideoEnabled(false)
                }
            }
        }
    }

    /** Receives the others' cameras or stops receiving them. */
    suspend fun setIncomingVideoEnabled(enabled: Boolean) {
        mutex.withLock {
            // Stored even without a call, so the next start subscribes with it.
            incomingVideoEnabled = enabled
            if (janus != null) subscribe()
        }
    }

    /** Microphone volume in percent: the gain of the microphone's track. */
    var microphoneVolume = 100
        set(value) {
            field = value
            // setVolume takes a gain factor: 50 gives 0.5 and 200 gives 2.0.
            audioTrack.setVolume(value / 100.0)
        }

    /** Closes every connection and releases the camera; [start] may follow again. */
    fun stop() {
        // Removing the listener and clearing janus first turns any resubscribe still waiting for
        // the lock into a no-op.
        janus?.removeListener(listener)
        janus = null
        (listOfNotNull(publisherConnection, subscriberConnection, videoOutConnection) + videoInConnections.values).forEach { it.close() }
        publisherConnection = null
        subscriberConnection = null
        videoOutConnection = null
        videoInConnections.clear()
        capturer?.dispose()
        capturer = null
        videoTrack?.dispose()
        videoTrack = null
    }

    private suspend fun startCamera() {
        val enumerator = Camera2Enumerator(context)
        // A front-facing camera is preferred, otherwise the first one. first() throws
        // NoSuchElementException when the device lists no camera.
        val name = enumerator.deviceNames.let { names -> names.firstOrNull { enumerator.isFrontFacing(it) } ?: names.first() }
        val source = factory.createVideoSource(false)
        val capturer = enumerator.createCapturer(name, null).also { capturer = it }
        // Frames arrive on a new thread named CaptureThread and go into the source's observer.
        capturer.initialize(SurfaceTextureHelper.create("CaptureThread", null), context, source.capturerObserver)
        val (width, height, fps) = FORMATS[videoQuality]
        capturer.startCapture(width, height, fps)
        val track = factory.createVideoTrack("video", source).also { videoTrack = it }
        connection(::VideoConnection).also { videoOutConnection = it }.publish(track)
    }

    /** Renews the audio subscription and keeps one incoming video connection per participant sending video. */
    private suspend fun subscribe() {
        // Each run replaces the audio subscription with a new connection, so the server sends a
        // fresh offer for the current participants.
        subscriberConnection?.close()
        val videoFeeds = connection(::SubscriberConnection).also { subscriberConnection = it }.subscribe()
        val wanted = if (incomingVideoEnabled) videoFeeds else emptySet()
        // Keeps the map in step with the wanted set. With feeds {1, 2} open and {2, 3} wanted,
        // feed 1's connection is closed, 2 is kept and 3 gets a new one.
        videoInConnections.keys.filter { it !in wanted }.forEach { videoInConnections.remove(it)?.close() }
        (wanted - videoInConnections.keys).forEach { feed -> connection(::VideoConnection).also { videoInConnections[feed] = it }.subscribe(feed) }
    }

    /**
     * The constructor references match create, so every connection type is made the same way on
     * the current session and handle. janus!! means this may run only after start.
     */
    private fun <T : JanusConnection> connection(create: (PeerConnectionFactory, PeerConnection.RTCConfiguration, JanusClient, Long, Long) -> T) =
        create(factory, config, janus!!, sessionId, handleId)

    companion object {
        private val PARTICIPANT_EVENTS = setOf("participant_joined", "participant_left", "participant_updated")

        /** Camera capture width, height and frame rate for low, medium and high video quality. */
        private val FORMATS = arrayOf(intArrayOf(320, 240, 15), intArrayOf(640, 480, 24), intArrayOf(1280, 720, 30))
    }
}
