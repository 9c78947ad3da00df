// Stand-in for the WebRTC audio device module (microphone and speaker) and its echo-canceller option.
package org.webrtc.audio

import android.content.Context

interface AudioDeviceModule

class JavaAudioDeviceModule private constructor(val useHardwareAcousticEchoCanceler: Boolean) : AudioDeviceModule {

    class Builder internal constructor() {
        /**
         * Defaults to true; the library's default is whether the device has a built-in echo
         * canceller.
         */
        private var useHardwareAcousticEchoCanceler = true

        fun setUseHardwareAcousticEchoCanceler(enabled: Boolean) = apply { useHardwareAcousticEchoCanceler = enabled }
        fun createAudioDeviceModule() = JavaAudioDeviceModule(useHardwareAcousticEchoCanceler)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder()
    }
}
