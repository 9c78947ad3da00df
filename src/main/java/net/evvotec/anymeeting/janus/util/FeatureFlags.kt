/*
 * Answers flag lookups from in-memory overrides first, then from Firebase Remote Config.
 */
package net.evvotec.anymeeting.janus.util

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

/** Feature flags from remote config, with the app's defaults; the debug settings can flip one for this run. */
object FeatureFlags {
    private val defaults = mapOf<String, Any>("hostCanChangeChatAndNotesSecuritySettings" to true)
    private val overrides = HashMap<String, Any>()

    @JvmStatic
    fun setDefaults() = Firebase.remoteConfig.setDefaults(defaults)

    @JvmStatic
    fun getFlagValue(key: String): Any? = overrides[key] ?: Firebase.remoteConfig.all[key]

    @JvmStatic
    fun isEnabled(key: String) = getFlagValue(key) == true

    /** Flips a boolean flag. */
    @JvmStatic
    fun toggle(key: String) {
        (getFlagValue(key) as? Boolean)?.let { overrides[key] = !it }
    }
}
