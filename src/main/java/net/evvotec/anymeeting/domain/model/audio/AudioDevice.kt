/*
 * Serializable, so an audio device can be passed in a Bundle; name and type may be null.
 */
package net.evvotec.anymeeting.domain.model.audio

import java.io.Serializable

enum class AudioDeviceType { SPEAKER_PHONE, EARPIECE, WIRED_HEADSET }

/** A device the call's sound can go to. */
data class AudioDevice(val name: String?, val type: AudioDeviceType?) : Serializable
