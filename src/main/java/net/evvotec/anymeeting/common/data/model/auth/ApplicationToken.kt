package net.evvotec.anymeeting.common.data.model.auth

/** The token as the app stores it; [expireDate] in epoch milliseconds. */
data class ApplicationToken(
    val tokenType: String,
    val accessToken: String,
    val refreshToken: String,
    val idToken: String,
    val expireDate: Long,
)
