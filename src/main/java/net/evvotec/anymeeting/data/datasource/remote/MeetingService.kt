/*
 * Blocking HTTP client for the sign-in, profile and meeting directory endpoints. Every public call
 * builds a request and goes through call, which parses the body as JSON; an empty or non-JSON body
 * becomes an empty object. On a non-2xx status, call throws ServiceException carrying the answer's
 * error text, or the HTTP message when the answer has none.
 */
package net.evvotec.anymeeting.data.datasource.remote

import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * MeetingService is the client of the sign-in, profile and meeting directory services at `host`
 * ("host:port"). Its calls block, so they are made off the main thread; each returns the service's
 * JSON answer, and a refused call throws [ServiceException] with the HTTP status.
 */
class MeetingService @JvmOverloads constructor(
    host: String,
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    /**
     * Every request URL starts from this prefix.
     */
    val baseUrl = "http://$host"

    /** {"email", "method": "password" or "web", "web_url"}; 404 for an unknown email. */
    fun checkEmail(email: String): JSONObject = post("/auth/check", JSONObject().put("email", email))

    /** The token {"token_type", "access_token", "refresh_token", "id_token", "expiry"}; 401 for a wrong password. */
    fun login(email: String, password: String): JSONObject =
        post("/auth/token", JSONObject().put("grant_type", "password").put("email", email).put("password", password))

    /** Exchanges the one-time code of the web sign-in page's callback URL for a token. */
    fun exchangeCode(code: String): JSONObject =
        post("/auth/token", JSONObject().put("grant_type", "authorization_code").put("code", code))

    /** {"name", "email", "avatarUrl", "meetingUrl", "phone", "analyticsEnabled", "meetingCode", "meetingRunning"}; 401 for a refused token. */
    fun getProfile(accessToken: String): JSONObject =
        call(Request.Builder().url(url("/profile")).header("Authorization", "Bearer $accessToken"))

    /** Starts the own meeting; answers the meeting as [getMeeting] does. */
    fun startMeeting(accessToken: String): JSONObject = call(Request.Builder().url(url("/profile/meeting/start"))
        .header("Authorization", "Bearer $accessToken").post(ByteArray(0).toRequestBody()))

    /** {"code", "title", "hostname", "url" (the meeting server's WebSocket), "secured", "locked", "running"}; 404 for an unknown code. */
    fun getMeeting(code: String): JSONObject =
        call(Request.Builder().url("$baseUrl/meetings/".toHttpUrl().newBuilder().addPathSegment(code).build()))

    /**
     * Plain concatenation, so path must begin with a slash and is not escaped. getMeeting instead
     * adds its code as an encoded path segment.
     */
    fun url(path: String) = baseUrl + path

    /**
     * Sends body as a JSON POST; checkEmail, login and exchangeCode all go through here.
     */
    private fun post(path: String, body: JSONObject) =
        call(Request.Builder().url(url(path)).post(body.toString().toRequestBody(JSON)))

    /**
     * use closes the response, and with it the body, when the block ends or throws.
     */
    private fun call(request: Request.Builder): JSONObject = httpClient.newCall(request.build()).execute().use { response ->
        val answer = try {
            // A missing body reads as an empty string, which JSONObject rejects, so it lands in
            // the catch below.
            JSONObject(response.body?.string().orEmpty())
        } catch (e: JSONException) {
            JSONObject()
        }
        // The status is checked after parsing so that a refused call can carry the service's own
        // error text. For example, a 401 answer of {"error":"bad password"} throws
        // ServiceException(401, "bad password").
        if (!response.isSuccessful) throw ServiceException(response.code, answer.optString("error", response.message))
        answer
    }

    companion object {
        const val SIGN_IN_CALLBACK_PATH = "/auth/callback"
        const val SIGN_UP_PATH = "/signup"
        const val SIGN_UP_COMPLETE_PATH = "/signup/complete"
        /**
         * Media type of every POST body built by post.
         */
        private val JSON = "application/json".toMediaType()
    }
}

/** A call the service refused, with its HTTP status. */
class ServiceException(val status: Int, message: String) : IOException(message)
