/*
 * Turns the sign-in service's JSON token answer into an AuthToken. A missing field makes getString
 * or getLong throw JSONException.
 */
package mapper

import org.json.JSONObject
import token.AuthToken

/** Reads the sign-in service's token answer. */
class TokenMapper {
    fun map(json: JSONObject) = AuthToken(
        json.getString("token_type"), json.getString("access_token"), json.getString("refresh_token"),
        json.getString("id_token"), json.getLong("expiry"),
    )
}
