// Stand-in for the maker's sign-in, profile, meeting-directory and meeting (Janus) servers, on loopback.
package net.evvotec.anymeeting.stub

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/*
 * Protocol. HTTP answers are JSON unless said; a refusal is {"error": reason} with the HTTP status.
 * Sign-in
 *  POST /auth/check {"email"} -> {"email","method":"password"|"web","web_url"}; 404 unknown_email
 *  POST /auth/token {"grant_type":"password","email","password"} | {"grant_type":"authorization_code","code"}
 *       -> {"token_type":"Bearer","access_token","refresh_token","id_token","expiry" (epoch ms)};
 *       404 unknown_email, 401 invalid_grant (wrong password, unknown or used code)
 *  GET  /auth/web?email=&redirect_uri=  HTML sign-in form; its POST (form: email, password, redirect_uri) answers
 *       302 to redirect_uri (default /auth/callback) + "?code=ONE_TIME_CODE", or the form again with the error
 *  GET  /signup  HTML form (name, email, password); its POST creates the user and his meeting, 302 to
 *       /signup/complete?email=...  (a page titled "Registration complete")
 *  GET  /forgot-password  HTML form (email); its POST answers a page saying the reset link was sent (known email)
 * Profile: header "Authorization: Bearer ACCESS_TOKEN"; missing, unknown, revoked or expired token -> 401
 *  GET  /profile -> {"name","email","avatarUrl","meetingUrl","phone","analyticsEnabled","meetingCode","meetingRunning"}
 *  POST /profile/meeting/start -> marks the own meeting running; answers the meeting (below) plus "host": true
 *  GET  /avatar/EMAIL.png -> a solid-colour PNG
 * Directory
 *  GET  /meetings/CODE -> {"code","title","hostname" (host:port),"url" (ws://host:port/janus),"secured" (a password
 *       is needed),"locked","running","mcu" (held in the companion app)}; 404 unknown_meeting. Characters other than
 *       letters and digits are ignored.
 * Meeting server: WebSocket ws://host:port/janus, Janus-style. A request has "janus" and "transaction"; its one reply
 *  has the same "transaction". create -> {"janus":"success","data":{"id":SESSION}}; keepalive {session_id} ->
 *  {"janus":"ack"}; attach {session_id} -> success, data.id HANDLE;
 *  refused: {"janus":"error","error":{"code","reason"}} (458 no such session, 459 no such handle).
 *  A session without requests for meetings.server.sessionTimeoutMs gets {"janus":"timeout","session_id"} and ends.
 *  message {session_id,handle_id,body:{"request":...},jsep?} -> {"janus":"event","sender":HANDLE,"plugindata":
 *  {"plugin":"janus.plugin.videoroom","data":DATA},"jsep"?}; a refused message has DATA {"videoroom":"event",
 *  "error_code","error"}: 426 no such room, 433 wrong password, 403 host only / not in the meeting, 428 no such feed.
 *  Requests (body) -> DATA ({"videoroom":"event","room",...} unless said):
 *   join {room,display,email,password} -> {"videoroom":"joined",room,id,host,title,locked,recording,settings,
 *        participants:[P],waiting:[P] (host only)}, or {"videoroom":"waiting",room,id} while the meeting is locked
 *   configure|publish {audio?,video?} + jsep offer -> {configured:"ok",participant:P} + jsep answer
 *   subscribe {feeds:[id]?} -> {"videoroom":"attached",streams:[{feed,mid,type}]} + jsep offer; start + jsep -> {started}
 *   leave; screen_share {sharing}; emoji {emoji}; chat {text} -> {message:M}; chat_list -> {messages:[M]};
 *   participants -> {participants,waiting}; settings_get -> {settings};
 *   host only: lock, unlock, start_recording, stop_recording, mute_all, end, settings_set {settings:{partial}},
 *   admit {id}, decline {id}, waiting_message {text}, close_lobby
 *  Events (no transaction; DATA {"videoroom":"event",room,"event":NAME,...}), to the others in the meeting:
 *   participant_joined {participant}, participant_left {id}, participant_updated {participant}, locked {locked},
 *   recording {recording}, mute_all {by}, meeting_ended {reason}, emoji {id,display,emoji}, chat {message},
 *   settings {settings}, screen_share {id,sharing}; to hosts: join_request {participant}, join_request_done {id,admitted};
 *   to a waiting participant: admitted (+ the join fields), declined, host_message {text}, lobby_closed.
 *  P = {id,display,email,host,audio,video,screen}; M = {id,from,display,text,time (epoch ms)};
 *  settings = {muteOthers,unmuteSelf,unmuteCamera,shareScreen,canUseChat,canUseNotes,autoLock} (booleans).
 */
class StubServer @JvmOverloads constructor(
    port: Int = Integer.getInteger("meetings.server.port", 0),
    dataFile: String = System.getProperty("meetings.server.data", "stubs/server/net/evvotec/anymeeting/stub/stub-data.json"),
    private val sessionTimeoutMs: Long = java.lang.Long.getLong("meetings.server.sessionTimeoutMs", 60_000),
    private val tokenTtlMs: Long = java.lang.Long.getLong("meetings.server.tokenTtlMs", 3_600_000),
) : Closeable {
    private val web = MockWebServer()
    private val users = LinkedHashMap<String, JSONObject>()
    private val rooms = LinkedHashMap<String, Room>()
    private val tokens = HashMap<String, Pair<String, Long>>() // access token -> email, expiry
    private val codes = HashMap<String, String>() // one-time web sign-in code -> email
    private val sessions = HashMap<Long, Session>()
    private var seq = 1000L
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "stub-server-expiry").apply { isDaemon = true } }

    val port: Int get() = web.port
    val host: String get() = "localhost:$port"
    val baseUrl: String get() = "http://$host"

    init {
        val file = File(dataFile)
        val data = JSONObject(if (file.exists()) file.readText() else javaClass.getResource("stub-data.json")!!.readText())
        data.getJSONArray("users").objects().forEach { users[it.getString("email")] = it }
        data.getJSONArray("meetings").objects().forEach { rooms[it.getString("code")] = Room(it) }
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@StubServer) { http(request) }
        }
        web.start(InetAddress.getLoopbackAddress(), port)
        val period = maxOf(sessionTimeoutMs / 4, 20)
        timer.scheduleAtFixedRate({ expireSessions() }, period, period, TimeUnit.MILLISECONDS)
    }

    /** Test hook: revokes the tokens of [email], or all tokens. */
    @JvmOverloads
    fun revokeTokens(email: String? = null) = synchronized(this) { tokens.values.removeIf { email == null || it.first == email } }

    override fun close() {
        timer.shutdownNow()
        web.shutdown()
    }

    private class Refused(val status: Int, message: String) : Exception(message)

    private class Session(val id: Long, val ws: WebSocket) {
        var seen = System.currentTimeMillis()
        val handles = HashMap<Long, Participant?>()
    }

    private class Participant(val id: Long, val session: Session, val handle: Long, val room: Room, val display: String, val email: String, val host: Boolean) {
        var audio = false
        var video = false
        var screen = false
        fun json(): JSONObject = JSONObject().put("id", id).put("display", display).put("email", email).put("host", host)
            .put("audio", audio).put("video", video).put("screen", screen)
        fun send(data: JSONObject) = session.ws.send(JSONObject().put("janus", "event").put("session_id", session.id)
            .put("sender", handle).put("plugindata", plugin(data)).toString())
        fun drop() = session.handles.replace(handle, null)
    }

    private class Room(d: JSONObject) {
        val code: String = d.getString("code")
        val title: String = d.getString("title")
        val hostEmail: String = d.getString("hostEmail")
        val password: String? = d.optString("password").ifEmpty { null }
        val mcu = d.optBoolean("mcu")
        private val lockedAtStart = d.optBoolean("locked")
        var locked = lockedAtStart
        var running = false
        var recording = false
        val participants = LinkedHashMap<Long, Participant>()
        val waiting = LinkedHashMap<Long, Participant>()
        val chat = ArrayList<JSONObject>()
        val settings = JSONObject("""{"muteOthers":false,"unmuteSelf":true,"unmuteCamera":true,"shareScreen":true,"canUseChat":true,"canUseNotes":true,"autoLock":false}""")

        fun event(name: String, vararg kv: Pair<String, Any?>) =
            JSONObject().put("videoroom", "event").put("room", code).put("event", name).apply { kv.forEach { put(it.first, it.second) } }
        fun broadcast(name: String, except: Participant?, vararg kv: Pair<String, Any?>) =
            event(name, *kv).let { e -> participants.values.filter { it !== except }.forEach { it.send(e) } }
        fun toHosts(name: String, vararg kv: Pair<String, Any?>) =
            event(name, *kv).let { e -> participants.values.filter { it.host }.forEach { it.send(e) } }
        fun reset() {
            (participants.values + waiting.values).forEach { it.drop() }
            participants.clear(); waiting.clear(); chat.clear()
            locked = lockedAtStart; running = false; recording = false
        }
    }

    // ---- HTTP ----

    private fun http(r: RecordedRequest): MockResponse {
        val url = r.requestUrl!!
        val path = url.encodedPath
        val post = r.method == "POST"
        val body = r.body.readUtf8()
        return try {
            when {
                path == "/janus" -> MockResponse().withWebSocketUpgrade(Socket())
                path == "/auth/check" -> {
                    val user = known(JSONObject(body).optString("email"))
                    json(JSONObject().put("email", user.getString("email")).put("method", if (user.optBoolean("web")) "web" else "password")
                        .put("web_url", "$baseUrl/auth/web?email=" + enc(user.getString("email"))))
                }
                path == "/auth/token" -> json(token(JSONObject(body)))
                path == "/auth/web" && post -> webSignIn(form(body))
                path == "/auth/web" -> signInPage(url.queryParameter("email").orEmpty(), url.queryParameter("redirect_uri") ?: "$baseUrl/auth/callback", "")
                path == "/auth/callback" -> page("Signed in", "<p>You are signed in.</p>")
                path == "/signup" && post -> signUp(form(body))
                path == "/signup" -> page("Sign up", form("/signup", "", "name" to "", "email" to "", "password" to ""))
                path == "/signup/complete" -> page("Registration complete", "<p>${esc(url.queryParameter("email").orEmpty())} is registered.</p>")
                path == "/forgot-password" && post -> {
                    val email = form(body)["email"].orEmpty().trim().lowercase()
                    if (users.containsKey(email)) page("Forgot password", "<p>A reset link was sent to ${esc(email)}.</p>")
                    else page("Forgot password", form("/forgot-password", "Unknown e-mail", "email" to email))
                }
                path == "/forgot-password" -> page("Forgot password", form("/forgot-password", "", "email" to ""))
                path == "/profile" -> json(profile(user(r)))
                path == "/profile/meeting/start" && post -> {
                    val room = rooms.getValue(user(r).getString("meetingCode"))
                    room.running = true
                    json(meeting(room).put("host", true))
                }
                path.startsWith("/meetings/") -> json(meeting(room(path.substringAfterLast('/')) ?: throw Refused(404, "unknown_meeting")))
                path.startsWith("/avatar/") -> avatar(users[dec(path.removePrefix("/avatar/").removeSuffix(".png"))] ?: throw Refused(404, "unknown_user"))
                else -> throw Refused(404, "not_found")
            }
        } catch (e: Refused) {
            json(JSONObject().put("error", e.message), e.status)
        } catch (e: JSONException) {
            json(JSONObject().put("error", "bad_request"), 400)
        }
    }

    private fun known(email: String) = users[email.trim().lowercase()] ?: throw Refused(404, "unknown_email")

    private fun token(req: JSONObject): JSONObject {
        val email = when (req.optString("grant_type")) {
            "password" -> known(req.optString("email")).takeIf { it.getString("password") == req.optString("password") }?.getString("email")
            "authorization_code" -> codes.remove(req.optString("code"))
            else -> throw Refused(400, "unsupported_grant_type")
        } ?: throw Refused(401, "invalid_grant")
        val access = secret()
        val expiry = System.currentTimeMillis() + tokenTtlMs
        tokens[access] = email to expiry
        return JSONObject().put("token_type", "Bearer").put("access_token", access).put("refresh_token", secret())
            .put("id_token", secret()).put("expiry", expiry)
    }

    private fun user(r: RecordedRequest): JSONObject {
        val (email, expiry) = tokens[r.getHeader("Authorization")?.removePrefix("Bearer ")] ?: throw Refused(401, "invalid_token")
        if (expiry < System.currentTimeMillis()) throw Refused(401, "token_expired")
        return users.getValue(email)
    }

    private fun profile(u: JSONObject): JSONObject {
        val code = u.getString("meetingCode")
        return JSONObject().put("name", u.getString("name")).put("email", u.getString("email"))
            .put("avatarUrl", "$baseUrl/avatar/${enc(u.getString("email"))}.png").put("meetingUrl", "$baseUrl/j/$code")
            .put("phone", u.optString("phone")).put("analyticsEnabled", u.optBoolean("analytics"))
            .put("meetingCode", code).put("meetingRunning", rooms.getValue(code).running)
    }

    private fun meeting(r: Room) = JSONObject().put("code", r.code).put("title", r.title).put("hostname", host)
        .put("url", "ws://$host/janus").put("secured", r.password != null).put("locked", r.locked).put("running", r.running).put("mcu", r.mcu)

    private fun room(code: String) = rooms[code.filter { it.isLetterOrDigit() }]

    private fun webSignIn(f: Map<String, String>): MockResponse {
        val email = f["email"].orEmpty().trim().lowercase()
        val redirect = f["redirect_uri"] ?: "$baseUrl/auth/callback"
        if (users[email]?.getString("password") != f["password"]) return signInPage(email, redirect, "Wrong e-mail or password")
        val code = secret()
        codes[code] = email
        return MockResponse().setResponseCode(302).setHeader("Location", redirect + (if ('?' in redirect) "&" else "?") + "code=$code")
    }

    private fun signInPage(email: String, redirect: String, error: String) = page("Sign in",
        form("/auth/web", error, "email" to email, "password" to "", "redirect_uri" to redirect) + "<a href=\"/forgot-password\">Forgot password?</a>")

    private fun signUp(f: Map<String, String>): MockResponse {
        val name = f["name"].orEmpty().trim()
        val email = f["email"].orEmpty().trim().lowercase()
        val password = f["password"].orEmpty()
        val error = when {
            users.containsKey(email) -> "This e-mail is already registered"
            name.isEmpty() || '@' !in email || password.length < 6 -> "Enter a name, an e-mail and a password of 6 or more characters"
            else -> null
        }
        if (error != null) return page("Sign up", form("/signup", error, "name" to name, "email" to email, "password" to ""))
        val code = generateSequence { (100_000_000..999_999_999).random().toString() }.first { it !in rooms }
        users[email] = JSONObject().put("email", email).put("password", password).put("name", name).put("phone", "")
            .put("web", false).put("analytics", true).put("meetingCode", code)
        rooms[code] = Room(JSONObject().put("code", code).put("title", "$name's meeting").put("hostEmail", email))
        return MockResponse().setResponseCode(302).setHeader("Location", "$baseUrl/signup/complete?email=" + enc(email))
    }

    private fun avatar(u: JSONObject): MockResponse {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(u.getString("name").hashCode() or 0x404040); fillRect(0, 0, 64, 64) }
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
    }

    private fun json(o: JSONObject, status: Int = 200) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(o.toString())

    private fun page(title: String, body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><title>$title</title></head><body><h1>$title</h1>$body</body></html>")

    private fun form(action: String, error: String, vararg fields: Pair<String, String>) =
        "<p class=\"error\">${esc(error)}</p><form method=\"post\" action=\"$action\">" + fields.joinToString("") { (n, v) ->
            val type = when (n) { "password" -> "password"; "redirect_uri" -> "hidden"; else -> "text" }
            "<input name=\"$n\" type=\"$type\" placeholder=\"$n\" value=\"${esc(v)}\">"
        } + "<button type=\"submit\">Continue</button></form>"

    private fun form(body: String) = body.split('&').filter { '=' in it }.associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=')) }

    // ---- WebSocket (Janus) ----

    private inner class Socket : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(this@StubServer) {
                // Text that is not JSON is dropped without any reply; Janus answers it with an
                // error.
                val req = try { JSONObject(text) } catch (e: JSONException) { return }
                val reply = try { core(webSocket, req) } catch (e: Refused) {
                    JSONObject().put("janus", "error").put("error", JSONObject().put("code", e.status).put("reason", e.message))
                }
                webSocket.send(reply.put("transaction", req.opt("transaction")).put("session_id", req.opt("session_id")).toString())
            }
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed(webSocket)
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed(webSocket)
        private fun closed(ws: WebSocket) = synchronized(this@StubServer) { sessions.values.filter { it.ws === ws }.forEach { end(it) } }
    }

    private fun expireSessions() = synchronized(this) {
        val limit = System.currentTimeMillis() - sessionTimeoutMs
        sessions.values.filter { it.seen < limit }.forEach {
            it.ws.send(JSONObject().put("janus", "timeout").put("session_id", it.id).toString())
            end(it)
        }
    }

    private fun end(s: Session) {
        sessions.remove(s.id)
        s.handles.values.filterNotNull().forEach { leave(it) }
    }

    private fun success(id: Long) = JSONObject().put("janus", "success").put("data", JSONObject().put("id", id))

    private fun core(ws: WebSocket, req: JSONObject): JSONObject {
        val verb = req.optString("janus")
        // Sessions, handles and participants draw ids from one counter that starts at 1001, so ids
        // never repeat within a run; Janus picks random ids.
        if (verb == "create") return Session(++seq, ws).also { sessions[it.id] = it }.let { success(it.id) }
        val s = sessions[req.optLong("session_id")] ?: throw Refused(458, "No such session")
        s.seen = System.currentTimeMillis()
        if (verb == "keepalive") return JSONObject().put("janus", "ack")
        // Any plugin name, or none, is accepted; Janus refuses an attach that does not name a
        // known plugin.
        if (verb == "attach") return (++seq).also { s.handles[it] = null }.let { success(it) }
        val h = req.optLong("handle_id")
        if (!s.handles.containsKey(h)) throw Refused(459, "No such handle")
        // Janus's destroy, detach, hangup and trickle are refused here: without a known handle_id
        // as No such handle, otherwise as Unknown request.
        if (verb != "message") throw Refused(453, "Unknown request")
        val data = try { request(s, h, req.optJSONObject("body") ?: JSONObject(), req.optJSONObject("jsep")) } catch (e: Refused) {
            JSONObject().put("videoroom", "event").put("error_code", e.status).put("error", e.message)
        }
        val jsep = data.remove("jsep")
        // Every message gets this one event reply carrying its transaction; Janus answers its
        // synchronous requests with success, and its others with an ack before the event.
        return JSONObject().put("janus", "event").put("sender", h).put("plugindata", plugin(data)).put("jsep", jsep)
    }

    private fun request(s: Session, h: Long, b: JSONObject, jsep: JSONObject?): JSONObject {
        val what = b.optString("request")
        // Joining needs no ptype, and the same handle later publishes and subscribes; the Janus
        // videoroom requires a ptype and serves a subscriber on its own handle.
        if (what == "join") return join(s, h, b)
        val p = s.handles[h] ?: throw Refused(403, "Not in a meeting")
        val room = p.room
        if (p.id in room.waiting && what != "leave") throw Refused(403, "Waiting to be admitted")
        fun reply(vararg kv: Pair<String, Any?>) =
            JSONObject().put("videoroom", "event").put("room", room.code).apply { kv.forEach { put(it.first, it.second) } }
        fun hostOnly() { if (!p.host) throw Refused(403, "Only the host may do this") }
        return when (what) {
            "configure", "publish" -> {
                if (b.has("audio")) p.audio = b.getBoolean("audio")
                if (b.has("video")) p.video = b.getBoolean("video")
                room.broadcast("participant_updated", p, "participant" to p.json())
                reply("configured" to "ok", "participant" to p.json(), "jsep" to jsep?.let { answer(it) })
            }
            "subscribe" -> {
                val feeds = b.optJSONArray("feeds")?.let { a -> (0 until a.length()).map { a.getLong(it) } } ?: room.participants.keys.filter { it != p.id }
                val streams = JSONArray()
                feeds.forEach { f ->
                    val q = room.participants[f] ?: throw Refused(428, "No such feed")
                    if (q.audio) streams.put(JSONObject().put("feed", f).put("mid", streams.length().toString()).put("type", "audio"))
                    if (q.video) streams.put(JSONObject().put("feed", f).put("mid", streams.length().toString()).put("type", "video"))
                }
                reply("videoroom" to "attached", "streams" to streams, "jsep" to offer(streams.objects()))
            }
            "start" -> reply("started" to "ok")
            "leave" -> { leave(p); reply("leaving" to "ok") }
            "lock", "unlock" -> { hostOnly(); room.locked = what == "lock"; room.broadcast("locked", p, "locked" to room.locked); reply("locked" to room.locked) }
            "start_recording", "stop_recording" -> {
                hostOnly(); room.recording = what == "start_recording"
                room.broadcast("recording", p, "recording" to room.recording); reply("recording" to room.recording)
            }
            "mute_all" -> {
                hostOnly(); room.participants.values.filter { !it.host }.forEach { it.audio = false }
                room.broadcast("mute_all", p, "by" to p.id); reply("muted" to room.participants.size - 1)
            }
            "end" -> {
                hostOnly(); room.broadcast("meeting_ended", p, "reason" to "ended_by_host")
                room.waiting.values.forEach { it.send(room.event("lobby_closed")) }
                room.reset(); reply("ended" to true)
            }
            "screen_share" -> {
                p.screen = b.optBoolean("sharing")
                room.broadcast("screen_share", p, "id" to p.id, "sharing" to p.screen); reply("sharing" to p.screen)
            }
            "emoji" -> { room.broadcast("emoji", p, "id" to p.id, "display" to p.display, "emoji" to b.optString("emoji")); reply("emoji" to b.optString("emoji")) }
            "chat" -> {
                val m = JSONObject().put("id", room.chat.size + 1).put("from", p.id).put("display", p.display)
                    .put("text", b.optString("text").trim()).put("time", System.currentTimeMillis())
                room.chat += m; room.broadcast("chat", p, "message" to m); reply("message" to m)
            }
            "chat_list" -> reply("messages" to JSONArray(room.chat))
            "participants" -> reply("participants" to list(room.participants), "waiting" to list(room.waiting))
            "settings_get" -> reply("settings" to room.settings)
            "settings_set" -> {
                hostOnly()
                b.optJSONObject("settings")?.let { n -> n.keys().forEach { k -> if (room.settings.has(k)) room.settings.put(k, n.getBoolean(k)) } }
                room.broadcast("settings", p, "settings" to room.settings); reply("settings" to room.settings)
            }
            "admit", "decline" -> {
                hostOnly()
                val w = room.waiting.remove(b.optLong("id")) ?: throw Refused(428, "No such participant")
                if (what == "admit") { enter(w); w.send(joined(w).put("videoroom", "event").put("event", "admitted")) }
                else { w.send(room.event("declined")); w.drop() }
                room.toHosts("join_request_done", "id" to w.id, "admitted" to (what == "admit"))
                reply("id" to w.id, "admitted" to (what == "admit"))
            }
            "waiting_message" -> { hostOnly(); room.waiting.values.forEach { it.send(room.event("host_message", "text" to b.optString("text"))) }; reply("sent" to room.waiting.size) }
            "close_lobby" -> {
                hostOnly(); room.waiting.values.forEach { it.send(room.event("lobby_closed")); it.drop() }
                room.waiting.clear(); reply("closed" to true)
            }
            else -> throw Refused(422, "Unknown request $what")
        }
    }

    private fun join(s: Session, h: Long, b: JSONObject): JSONObject {
        if (s.handles[h] != null) throw Refused(425, "Already in a meeting")
        val room = room(b.optString("room")) ?: throw Refused(426, "No such room")
        val email = b.optString("email").trim().lowercase()
        val host = email == room.hostEmail && room.participants.values.none { it.host }
        if (!host && room.password != null && room.password != b.optString("password")) throw Refused(433, "Wrong password")
        val p = Participant(++seq, s, h, room, b.optString("display"), email, host)
        s.handles[h] = p
        if (room.locked && !host) {
            room.waiting[p.id] = p
            room.toHosts("join_request", "participant" to p.json())
            return JSONObject().put("videoroom", "waiting").put("room", room.code).put("id", p.id)
        }
        if (host && room.settings.getBoolean("autoLock") && !room.locked) {
            room.locked = true
            room.broadcast("locked", p, "locked" to true)
        }
        enter(p)
        return joined(p)
    }

    private fun enter(p: Participant) {
        p.room.participants[p.id] = p
        p.room.running = true
        p.room.broadcast("participant_joined", p, "participant" to p.json())
    }

    private fun joined(p: Participant) = p.room.let { r ->
        JSONObject().put("videoroom", "joined").put("room", r.code).put("id", p.id).put("host", p.host).put("title", r.title)
            .put("locked", r.locked).put("recording", r.recording).put("settings", r.settings).put("participants", list(r.participants))
            .apply { if (p.host) put("waiting", list(r.waiting)) }
    }

    private fun leave(p: Participant) {
        val r = p.room
        p.drop()
        if (r.waiting.remove(p.id) != null) return r.toHosts("join_request_done", "id" to p.id, "admitted" to false)
        if (r.participants.remove(p.id) == null) return
        r.broadcast("participant_left", null, "id" to p.id)
        if (r.participants.isEmpty()) {
            r.waiting.values.forEach { it.send(r.event("lobby_closed")) }
            r.reset()
        }
    }

    // An answer derived from the offer: same media sections, this side's ICE credentials, receive direction.
    private fun answer(offer: JSONObject) = JSONObject().put("type", "answer").put("sdp", offer.optString("sdp").lines()
        .filter { it.isNotBlank() && !it.startsWith("a=candidate") && !it.startsWith("a=ssrc") && !it.startsWith("a=msid") }
        .joinToString("\r\n", postfix = "\r\n") { l ->
            when {
                l.startsWith("o=") -> "o=- ${++seq} 1 IN IP4 ${LOOPBACK}"
                l == "a=sendonly" || l == "a=sendrecv" -> "a=recvonly"
                l == "a=recvonly" -> "a=sendonly"
                // Any fingerprint is copied from the offer, so the answer names the client's own
                // certificate; Janus answers with its own fingerprint.
                l.startsWith("a=setup:") -> "a=setup:passive"
                l.startsWith("a=ice-ufrag:") -> "a=ice-ufrag:${secret().take(8)}"
                l.startsWith("a=ice-pwd:") -> "a=ice-pwd:${secret().replace("-", "")}"
                else -> l
            }
        })

    private fun offer(streams: List<JSONObject>) = JSONObject().put("type", "offer").put("sdp", buildString {
        append("v=0\r\no=- ${++seq} 1 IN IP4 ${LOOPBACK}\r\ns=-\r\nt=0 0\r\n")
        if (streams.isNotEmpty()) append("a=group:BUNDLE ${streams.joinToString(" ") { it.getString("mid") }}\r\n")
        streams.forEach {
            val (pt, codec) = if (it.getString("type") == "audio") 111 to "opus/48000/2" else 96 to "VP8/90000"
            append("m=${it.getString("type")} 9 UDP/TLS/RTP/SAVPF $pt\r\nc=IN IP4 ${LOOPBACK}\r\na=mid:${it.getString("mid")}\r\n")
            // No a=fingerprint or a=ice-pwd line is written, though Janus puts both in its offers.
            append("a=sendonly\r\na=ice-ufrag:${secret().take(8)}\r\na=setup:actpass\r\na=rtcp-mux\r\na=rtpmap:$pt $codec\r\n")
            append("a=msid:feed${it.get("feed")} ${it.getString("type")}${it.get("feed")}\r\n")
        }
    })

    private fun list(m: Map<Long, Participant>) = JSONArray(m.values.map { it.json() })

    companion object {
        /** Starts the stand-in on [port] (0 = a free port); [host] then reads "localhost:PORT". */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = Integer.getInteger("meetings.server.port", 0)) = StubServer(port)

        private fun plugin(data: JSONObject) = JSONObject().put("plugin", "janus.plugin.videoroom").put("data", data)
        private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
        private fun secret() = UUID.randomUUID().toString()
        private fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")
        private fun dec(s: String): String = URLDecoder.decode(s, "UTF-8")
        private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
    }
}

private val LOOPBACK: String = InetAddress.getLoopbackAddress().hostAddress
