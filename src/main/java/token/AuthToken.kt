package token

/** A token as the sign-in service issues it; [expireDate] in epoch milliseconds. */
data class AuthToken(
    val tokenType: String,
    val accessToken: String,
    val refreshToken: String,
    val idToken: String,
    val expireDate: Long,
)
