// Stand-in for WebRTC tracks, sources and the camera: counts the frames, packets and bytes an enabled track hands on.
package org.webrtc

import android.content.Context
import kotlin.math.ceil

abstract class MediaStreamTrack internal constructor(private val id: String, private val kind: String) {
    enum class MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

    private var enabled = true
    private val handedOn = DoubleArray(3)
    private var since = System.nanoTime()

    /** Frames (packets for audio), packets and bytes per second that the source gives the track. */
    internal abstract fun rates(): DoubleArray

    /** Frames, packets and bytes handed on so far: the source's rates over the time the track was enabled. */
    internal fun counts(): DoubleArray {
        val now = System.nanoTime()
        if (enabled) rates().forEachIndexed { i, rate -> handedOn[i] += rate * (now - since) / 1e9 }
        since = now
        return handedOn.copyOf()
    }

    internal val mediaType get() = if (kind == AUDIO_TRACK_KIND) MediaType.MEDIA_TYPE_AUDIO else MediaType.MEDIA_TYPE_VIDEO

    fun id() = id
    fun kind() = kind
    fun enabled() = enabled

    fun setEnabled(enable: Boolean): Boolean {
        counts()
        enabled = enable
        // Always reports success; the library returns what the native call reports.
        return true
    }

    fun dispose() {
        // Only disables the track, which stays usable afterwards; the library frees the native
        // track, and its later calls throw IllegalStateException.
        setEnabled(false)
    }

    companion object {
        const val AUDIO_TRACK_KIND = "audio"
        const val VIDEO_TRACK_KIND = "video"
    }
}

/** The microphone: 20 ms Opus packets of 80 bytes (32 kbps). A remote source (null) gives nothing here. */
class AudioSource internal constructor()

class AudioTrack internal constructor(id: String, private val source: AudioSource?) : MediaStreamTrack(id, AUDIO_TRACK_KIND) {
    override fun rates() = if (source == null) DoubleArray(3) else doubleArrayOf(50.0, 50.0, 50.0 * 80)

    /** Gain of the track, 0 to 10. */
    var gain = 1.0
        private set

    fun setVolume(volume: Double) {
        gain = volume
    }
}

/** Frames of the captured format; the encoder makes 0.1 bit per pixel, split into packets of at most 1200 bytes. */
class VideoSource internal constructor() {
    internal val tracks = ArrayList<VideoTrack>()
    private var format: IntArray? = null

    val capturerObserver: CapturerObserver = object : CapturerObserver {
        override fun capture(width: Int, height: Int, fps: Int) {
            tracks.forEach { it.counts() }
            format = if (fps > 0) intArrayOf(width, height, fps) else null
        }
    }

    internal fun rates(): DoubleArray {
        val (width, height, fps) = format ?: return DoubleArray(3)
        val bytes = width * height * 0.1 / 8
        return doubleArrayOf(fps.toDouble(), fps * ceil(bytes / 1200), fps * bytes)
    }
}

class VideoTrack internal constructor(id: String, internal val source: VideoSource?) : MediaStreamTrack(id, VIDEO_TRACK_KIND) {
    init {
        source?.tracks?.add(this)
    }

    override fun rates() = source?.rates() ?: DoubleArray(3)
}

interface CapturerObserver {
    /** Stand-in only: the capturer starts (fps > 0) or stops delivering frames of this format. */
    fun capture(width: Int, height: Int, fps: Int)
}

interface VideoCapturer {
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper, context: Context, capturerObserver: CapturerObserver)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun dispose()
}

interface CameraVideoCapturer : VideoCapturer {
    interface CameraEventsHandler
}

class SurfaceTextureHelper private constructor() {
    companion object {
        @JvmStatic
        fun create(threadName: String, sharedContext: EglBase.Context?) = SurfaceTextureHelper()
    }
}

/** The device's cameras: "0" at the back, "1" at the front. */
class Camera2Enumerator(context: Context) {
    val deviceNames = arrayOf("0", "1")
    fun isFrontFacing(deviceName: String) = deviceName == "1"

    /**
     * Accepts any device name; the library's capturer throws IllegalArgumentException for a name
     * the enumerator does not list.
     */
    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?): CameraVideoCapturer =
        object : CameraVideoCapturer {
            private var observer: CapturerObserver? = null

            override fun initialize(surfaceTextureHelper: SurfaceTextureHelper, context: Context, capturerObserver: CapturerObserver) {
                observer = capturerObserver
            }

            override fun startCapture(width: Int, height: Int, framerate: Int) = observer!!.capture(width, height, framerate)
            override fun stopCapture() = observer!!.capture(0, 0, 0)
            override fun dispose() = stopCapture()
        }
}
