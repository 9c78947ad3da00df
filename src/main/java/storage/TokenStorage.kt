package storage

import android.content.Context
import net.evvotec.anymeeting.common.data.model.auth.ApplicationToken

/** Keeps the token in the app's private preferences. */
class TokenStorage(context: Context) {
    /**
     * One private preferences file holds only the token, which is why clearToken can wipe the
     * whole file.
     */
    private val prefs = context.getSharedPreferences("token", Context.MODE_PRIVATE)

    /**
     * apply updates the in-memory values at once and writes to disk in the background.
     */
    fun saveToken(token: ApplicationToken) = prefs.edit().putString("tokenType", token.tokenType)
        .putString("accessToken", token.accessToken).putString("refreshToken", token.refreshToken)
        .putString("idToken", token.idToken).putLong("expireDate", token.expireDate).apply()

    /**
     * A missing access token means no token. Other missing fields come back as empty strings or 0.
     */
    fun getToken(): ApplicationToken? = prefs.getString("accessToken", null)?.let {
        ApplicationToken(prefs.getString("tokenType", "")!!, it, prefs.getString("refreshToken", "")!!,
            prefs.getString("idToken", "")!!, prefs.getLong("expireDate", 0))
    }

    fun clearToken() = prefs.edit().clear().apply()
}
