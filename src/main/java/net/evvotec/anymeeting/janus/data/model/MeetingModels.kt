/*
 * Parses the meeting server's JSON into the meeting's settings and participants, and
 * MeetingEndReason names the two end reasons.
 */
package net.evvotec.anymeeting.janus.data.model

import org.json.JSONObject

/** Why the meeting is about to end: the user is alone in it (0), or no host is left (1). */
enum class MeetingEndReason { ALONE, HOST_INVALID }

/** The meeting's settings as the meeting server keeps them (its "settings" object). */
data class MeetingSettingsState(
    val isMuteOthers: Boolean,
    val isUnmuteSelf: Boolean,
    val isUnmuteCamera: Boolean,
    val isShareScreen: Boolean,
    val isCanUseChat: Boolean,
    val isCanUseNotes: Boolean,
    val isAutoLock: Boolean
) {
    companion object {
        /**
         * Missing keys read as false for muteOthers and autoLock and as true for every other
         * setting. An empty object therefore allows everything except muting others and auto-lock.
         */
        @JvmStatic
        fun fromJson(json: JSONObject) = MeetingSettingsState(
            json.optBoolean("muteOthers"), json.optBoolean("unmuteSelf", true), json.optBoolean("unmuteCamera", true),
            json.optBoolean("shareScreen", true), json.optBoolean("canUseChat", true),
            json.optBoolean("canUseNotes", true), json.optBoolean("autoLock")
        )
    }
}

/** Someone in the meeting or waiting to enter it, as the meeting server describes them. */
data class Participant(
    val id: Long, val display: String, val isHost: Boolean, val audio: Boolean, val video: Boolean, val screen: Boolean
) {
    companion object {
        /**
         * id is required, because getLong throws JSONException when it is missing or not a number.
         * A missing display becomes an empty string, and missing media flags are false.
         */
        @JvmStatic
        fun fromJson(json: JSONObject) = Participant(
            json.getLong("id"), json.optString("display"), json.optBoolean("host"), json.optBoolean("audio"),
            json.optBoolean("video"), json.optBoolean("screen")
        )
    }
}
