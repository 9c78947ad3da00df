package net.evvotec.anymeeting.ui.model

import java.io.Serializable

/**
 * A meeting to enter once the microphone and camera are allowed: the meeting directory's [hostname] and the
 * login data (meeting [code], the participant's [name] and [email], the meeting [password] if one was given).
 */
data class PendingPermission @JvmOverloads constructor(
    val hostname: String,
    val code: String,
    val name: String,
    val email: String,
    val password: String? = null
) : Serializable
