// Stand-in for the remote-config SDK: no server, the values are the defaults the app sets.
package com.google.firebase.remoteconfig.ktx

import com.google.firebase.ktx.Firebase

class FirebaseRemoteConfig internal constructor() {
    private val values = HashMap<String, Any>()

    /**
     * Yields the raw defaults; the SDK's getAll gives each value as a FirebaseRemoteConfigValue.
     */
    val all: Map<String, Any> get() = values

    fun setDefaults(defaults: Map<String, Any>) {
        values.putAll(defaults)
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig by lazy { FirebaseRemoteConfig() }
