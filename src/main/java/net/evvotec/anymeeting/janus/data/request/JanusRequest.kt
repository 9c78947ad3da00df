/*
 * Builds the JSON envelope of one Janus request from its verb, its addressing ids, its plugin body
 * and its JSEP.
 */
package net.evvotec.anymeeting.janus.data.request

import org.json.JSONObject

/**
 * JanusRequest represents one request to the meeting server: the Janus verb ("create", "attach",
 * "message", ...), the session and handle it is addressed to, and the plugin body and JSEP it carries.
 * JanusClient adds the transaction.
 */
open class JanusRequest @JvmOverloads constructor(
    val janus: String,
    val sessionId: Long? = null,
    val handleId: Long? = null,
    val body: JSONObject? = null,
    val jsep: JSONObject? = null
) {
    /**
     * With org.json, put with a null value removes the key, so an absent id, body or jsep leaves
     * no field. Only attach names the videoroom plugin.
     */
    fun toJson(): JSONObject = JSONObject().put("janus", janus).put("session_id", sessionId)
        .put("handle_id", handleId).put("body", body).put("jsep", jsep)
        .apply { if (janus == "attach") put("plugin", PLUGIN) }

    companion object {
        const val PLUGIN = "janus.plugin.videoroom"
    }
}
