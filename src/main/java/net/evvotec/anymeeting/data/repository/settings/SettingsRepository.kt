/*
 * Typed access to the app's settings in SharedPreferences. Each property delegates to a small
 * ReadWriteProperty that reads its key, with a default, on every get and writes it with apply on
 * every set. Values are never cached here, so a change made elsewhere to the same preferences
 * shows up on the next read.
 */
package net.evvotec.anymeeting.data.repository.settings

import android.content.SharedPreferences
import androidx.annotation.StringRes
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import net.intermedia.newmeeting.R

/** Video quality levels for meetings and for cellular data. */
enum class VideoQuality(@StringRes val title: Int) {
    LOW(R.string.quality_low), MEDIUM(R.string.quality_medium), HIGH(R.string.quality_high)
}

/** The user's settings, kept in shared preferences; the meeting code reads them from here. */
class SettingsRepository(private val prefs: SharedPreferences) {
    /**
     * The second argument is the value returned while the key has never been written.
     */
    var hardwareCodecsEnabled by flag("hardware_codecs", true)
    var hardwareEchoCancelerEnabled by flag("hardware_echo_canceler", true)
    var iceTransportsEnabled by flag("ice_transports", false)
    var dscpEnabled by flag("dscp", false)
    var debugSettingsAvailable by flag("debug_settings", false)
    var meetingQuality by quality("meeting_quality", VideoQuality.HIGH)
    var cellularQuality by quality("cellular_quality", VideoQuality.LOW)
    var backgroundBlur by flag("background_blur", false)

    /** Microphone volume in percent. */
    var micVolume: Int
        get() = prefs.getInt("mic_volume", 100)
        set(value) = prefs.edit().putInt("mic_volume", value).apply()

    /** Ordinal of the chosen Environment.EnvironmentType; written at once, as the app restarts after a change. */
    var environment: Int
        get() = prefs.getInt("environment", 0)
        set(value) {
            // commit writes synchronously before it returns, unlike apply, so the new environment
            // is on disk even if the process ends right afterwards.
            prefs.edit().putInt("environment", value).commit()
        }

    private fun flag(key: String, default: Boolean) = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = prefs.getBoolean(key, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
            prefs.edit().putBoolean(key, value).apply()
    }

    private fun quality(key: String, default: VideoQuality) = object : ReadWriteProperty<Any, VideoQuality> {
        // Qualities are stored by enum name, so renaming a constant makes valueOf throw
        // IllegalArgumentException for values saved under the old name.
        override fun getValue(thisRef: Any, property: KProperty<*>) =
            VideoQuality.valueOf(prefs.getString(key, null) ?: default.name)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: VideoQuality) =
            prefs.edit().putString(key, value.name).apply()
    }
}
