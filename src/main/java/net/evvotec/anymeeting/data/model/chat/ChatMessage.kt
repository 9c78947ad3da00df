/*
 * Builds chat messages from the meeting server's JSON and marks which ones the user sent.
 */
package net.evvotec.anymeeting.data.model.chat

import org.json.JSONObject

/** A message of the meeting's chat: its sender's participant id and name, the text and the time (epoch ms). */
class ChatMessage(val id: Long, val from: Long, val display: String, val text: String, val time: Long, val type: Type) {
    /** CHAT_MESSAGE comes from another participant, OWN_MESSAGE from the user. */
    enum class Type { CHAT_MESSAGE, OWN_MESSAGE }

    /**
     * fromJson requires id and from, since getLong throws JSONException when they are absent,
     * while display, text and time default to empty or 0. A from equal to selfId gives
     * OWN_MESSAGE.
     */
    companion object {
        /** The meeting server's message {id, from, display, text, time}; [selfId] is the user's participant id. */
        fun fromJson(json: JSONObject, selfId: Long) = json.getLong("from").let { from ->
            ChatMessage(json.getLong("id"), from, json.optString("display"), json.optString("text"), json.optLong("time"),
                if (from == selfId) Type.OWN_MESSAGE else Type.CHAT_MESSAGE)
        }
    }
}
