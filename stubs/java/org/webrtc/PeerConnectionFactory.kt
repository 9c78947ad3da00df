// Stand-in for the WebRTC media engine's factory, codec factories and device options (no native media).
package org.webrtc

import android.content.Context

class PeerConnectionFactory private constructor(
    private val audioDeviceModule: org.webrtc.audio.AudioDeviceModule?,
    private val videoCodecs: List<VideoCodecInfo>
) {

    class InitializationOptions private constructor() {
        class Builder internal constructor() {
            fun createInitializationOptions() = InitializationOptions()
        }

        companion object {
            @JvmStatic
            fun builder(context: Context) = Builder()
        }
    }

    class Builder internal constructor() {
        private var audioDeviceModule: org.webrtc.audio.AudioDeviceModule? = null
        private var encoderFactory: VideoEncoderFactory = SoftwareVideoEncoderFactory()

        fun setAudioDeviceModule(module: org.webrtc.audio.AudioDeviceModule) = apply { audioDeviceModule = module }
        fun setVideoEncoderFactory(factory: VideoEncoderFactory) = apply { encoderFactory = factory }

        fun createPeerConnectionFactory(): PeerConnectionFactory {
            check(initialized) { "PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory." }
            return PeerConnectionFactory(audioDeviceModule, encoderFactory.getSupportedCodecs().toList())
        }
    }

    /**
     * Never null here; the library gives null when the native connection cannot be created.
     */
    fun createPeerConnection(config: PeerConnection.RTCConfiguration, observer: PeerConnection.Observer): PeerConnection? =
        PeerConnection(config, observer, videoCodecs)

    fun createAudioSource(constraints: MediaConstraints) = AudioSource()
    fun createAudioTrack(id: String, source: AudioSource) = AudioTrack(id, source)
    fun createVideoSource(isScreencast: Boolean) = VideoSource()
    fun createVideoTrack(id: String, source: VideoSource) = VideoTrack(id, source)

    companion object {
        private var initialized = false

        @JvmStatic
        fun initialize(options: InitializationOptions) {
            // Only sets the flag and ignores the options; the library loads and initializes its
            // native code here.
            initialized = true
        }

        @JvmStatic
        fun builder() = Builder()
    }
}

class MediaConstraints

class VideoCodecInfo(@JvmField val name: String, @JvmField val params: Map<String, String>)

interface VideoEncoderFactory {
    fun getSupportedCodecs(): Array<VideoCodecInfo>
}

/** Software encoders only. */
class SoftwareVideoEncoderFactory : VideoEncoderFactory {
    override fun getSupportedCodecs() = arrayOf(VideoCodecInfo("VP8", emptyMap()), VideoCodecInfo("VP9", emptyMap()))
}

/** The device's hardware encoders (H264 first) ahead of the software ones. */
class DefaultVideoEncoderFactory(
    sharedContext: EglBase.Context?,
    enableIntelVp8Encoder: Boolean,
    enableH264HighProfile: Boolean
) : VideoEncoderFactory {
    private val h264 = VideoCodecInfo("H264", mapOf("profile-level-id" to if (enableH264HighProfile) "640c1f" else "42e01f"))

    override fun getSupportedCodecs() = arrayOf(h264, *SoftwareVideoEncoderFactory().getSupportedCodecs())
}

interface EglBase {
    interface Context
}
