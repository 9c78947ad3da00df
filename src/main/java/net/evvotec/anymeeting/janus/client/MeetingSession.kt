/*
 * Runs one meeting connection on the main scope. connect performs the whole join sequence in a
 * single coroutine kept in job, and leave is the common reset: it cancels that coroutine, closes
 * JanusClient, drops the keep-alive timer and zeroes the ids. Server messages arrive through a
 * JanusClient listener into onMessage, and every failure goes through fail, which resets the
 * connection before it notifies anyone.
 */
package net.evvotec.anymeeting.janus.client

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.common.Resource
import net.evvotec.anymeeting.data.datasource.remote.MeetingService
import net.evvotec.anymeeting.data.model.chat.RoomItem
import net.evvotec.anymeeting.janus.data.request.JanusRequest
import net.evvotec.anymeeting.janus.janus.rtc.RtcConnectionClient
import net.evvotec.anymeeting.janus.janus.rtc.timers.KeepAliveTimer
import net.evvotec.anymeeting.janus.util.LifecycleLogger
import net.evvotec.anymeeting.ui.event.EventLiveData
import net.evvotec.anymeeting.ui.model.ErrorInfo
import net.evvotec.anymeeting.ui.model.PendingPermission
import net.intermedia.newmeeting.R
import org.json.JSONObject

/**
 * The meeting connection that the join screens open and the meeting screen goes on using ([App.meetingSession]);
 * use it on the main thread.
 *
 * [connect] asks the meeting directory at the hostname for the meeting, opens the meeting server's WebSocket with
 * [janus], creates the server session [sessionId], attaches the meeting plugin as [handleId] and joins as
 * [participantId]; [joined] then holds the server's join answer (id, host, title, locked, recording, settings,
 * participants, and waiting for a host).
 *
 * Its lifecycle is RESUMED while the server session is open, CREATED otherwise (LifecycleLogger logs it). While
 * resumed, KeepAliveTimer keeps the session alive; a keep-alive time-out, the server's session time-out or the loss of
 * the WebSocket ends the connection with an error.
 *
 * State: [connecting] from the start of joining until the meeting is entered, refused or left (also while waiting in
 * the lobby); [connected] and [waiting] are one-off events: the meeting was entered (false once left, so no later
 * screen takes a left meeting's entry), the join request waits in the lobby. [declined], [lobbyClosed],
 * [waitingRoomMessage] and [waitingRoomItems] are the waiting room's. Each failure reaches [errorListeners] as an ErrorInfo.
 *
 * For the meeting screen: [request] sends a meeting request (body {"request": ...}, optional JSEP) on the handle and
 * returns the plugin's answer data (JanusException when refused); [eventListeners] get the data of the meeting's
 * events (plugindata.data, with "event": participant_joined, chat, ...; see StubServer); [leave] leaves the meeting
 * and closes the connection; [setJoining] (false) cancels joining; [rtc] is the call's media while the meeting screen has one.
 */
class MeetingSession : LifecycleOwner {
    val janus = JanusClient()
    /**
     * Zero means there is no server session, and onMessage acts on time-outs and closes only while
     * this is non-zero.
     */
    var sessionId = 0L
        private set
    var handleId = 0L
        private set
    var participantId = 0L
        private set
    var joined: JSONObject? = null
        private set
    val connecting = MutableLiveData(false)
    val connected = EventLiveData<Boolean>()
    val waiting = EventLiveData<Boolean>()
    val declined = MutableLiveData(false)
    val lobbyClosed = MutableLiveData(false)
    val waitingRoomMessage = MutableLiveData<String>()
    val waitingRoomItems = MutableLiveData<List<Resource<RoomItem>>>(emptyList())
    val errorListeners = CopyOnWriteArrayList<(ErrorInfo) -> Unit>()
    val eventListeners = CopyOnWriteArrayList<(JSONObject) -> Unit>()

    /** The call's media connections while the meeting screen runs the call; the meeting settings adjust them. */
    var rtc: RtcConnectionClient? = null

    /**
     * MainScope runs on the main thread, which the LiveData setValue calls here require.
     */
    private val scope = MainScope()
    private val registry = LifecycleRegistry(this)
    private var job: Job? = null
    private var keepAlive: KeepAliveTimer? = null

    init {
        registry.addObserver(LifecycleLogger("meeting session"))
        registry.currentState = Lifecycle.State.CREATED
        // JanusClient calls its listeners on OkHttp's socket thread, so each message is moved onto
        // the main scope before onMessage touches any state.
        janus.addListener { message -> scope.launch { onMessage(message) } }
    }

    override fun getLifecycle(): Lifecycle = registry

    fun setJoining(joining: Boolean) {
        if (!joining) leave()
        connecting.value = joining
    }

    fun connect(hostname: String, loginData: PendingPermission) {
        // Tears down any earlier connection first, so connect can simply be called again to retry.
        leave()
        declined.value = false
        lobbyClosed.value = false
        waitingRoomMessage.value = null
        waitingRoomItems.value = emptyList()
        connecting.value = true
        job = scope.launch {
            try {
                // The directory lookup is blocking HTTP, so it runs on the IO dispatcher, and the
                // coroutine resumes on the main thread afterwards.
                val meeting = withContext(Dispatchers.IO) { MeetingService(hostname).getMeeting(loginData.code) }
                // JanusClient.connect returns before the socket is open; if opening fails, the
                // create request below ends with the IOException that failPending sets.
                janus.connect(meeting.getString("url"))
                sessionId = send(JanusRequest("create")).getJSONObject("data").getLong("id")
                // The timer is added as an observer before the state moves to RESUMED, so it sees
                // that move. Its time-out callback ends the connection with join_error_timeout.
                keepAlive = KeepAliveTimer(scope, janus, sessionId) { fail(R.string.join_error_timeout) }.also(registry::addObserver)
                registry.currentState = Lifecycle.State.RESUMED
                handleId = send(JanusRequest("attach", sessionId)).getJSONObject("data").getLong("id")
                val answer = request(JSONObject().put("request", "join").put("room", loginData.code)
                    .put("display", loginData.name).put("email", loginData.email).put("password", loginData.password))
                participantId = answer.getLong("id")
                // A join answer whose videoroom is "waiting" puts the user in the lobby, and entry
                // comes later as an admitted event in onMessage; any other answer enters the
                // meeting at once.
                if (answer.getString("videoroom") == "waiting") waiting.setValue(true) else enter(answer)
            } catch (e: Exception) {
                // isActive is false once leave has cancelled job, so a cancelled join reports no
                // error.
                if (isActive) fail(when {
                    // For example, JanusException(433) shows join_error_wrong_password, any other
                    // JanusException code shows join_error_refused, and an IOException or
                    // JSONException shows join_error_connection.
                    e is JanusException && e.code == 433 -> R.string.join_error_wrong_password
                    e is JanusException -> R.string.join_error_refused
                    else -> R.string.join_error_connection
                })
            }
        }
    }

    suspend fun request(body: JSONObject, jsep: JSONObject? = null): JSONObject =
        JanusClient.pluginData(send(JanusRequest("message", sessionId, handleId, body, jsep)))!!

    fun leave() {
        job?.cancel()
        janus.close()
        // Only a session that reached RESUMED has a timer, so the state goes back to CREATED only
        // in that case.
        keepAlive?.let {
            registry.currentState = Lifecycle.State.CREATED
            registry.removeObserver(it)
        }
        keepAlive = null
        sessionId = 0
        handleId = 0
        participantId = 0
        joined = null
        connecting.value = false
        connected.setValue(false)
    }

    private suspend fun send(request: JanusRequest) = janus.send(request, JSONObject::class.java)

    private fun enter(answer: JSONObject) {
        joined = answer
        connecting.value = false
        connected.setValue(true)
    }

    private fun onMessage(message: JSONObject) {
        val kind = message.optString("janus")
        // Only time-outs and closes of the current session count. A message without session_id,
        // such as JanusClient's closed notice, falls back to sessionId and matches, while one for
        // an older session is ignored.
        if ((kind == "timeout" || kind == "closed") && sessionId != 0L && message.optLong("session_id", sessionId) == sessionId) {
            fail(R.string.join_error_connection)
        }
        // Only messages of kind "event" that carry plugindata.data go further; time-outs and
        // closes stop here after the check above.
        val data = JanusClient.pluginData(message)?.takeIf { kind == "event" } ?: return
        when (data.optString("event")) {
            "admitted" -> enter(data)
            "declined" -> leave().also { declined.value = true }
            "lobby_closed" -> leave().also { lobbyClosed.value = true }
            "host_message" -> data.getString("text").let {
                waitingRoomMessage.value = it
                // A new list is built so the LiveData receives a new value. For example, after two
                // host messages the list holds two items, and waitingRoomMessage holds the latest
                // text.
                waitingRoomItems.value = waitingRoomItems.value.orEmpty() + Resource(RoomItem(RoomItem.Type.MESSAGE_TO_WAITING_ROOM, it))
            }
        }
        eventListeners.forEach { it(data) }
    }

    private fun fail(messageRes: Int) {
        // Resets before notifying, so listeners find the session already left. fail runs from the
        // join catch, the keep-alive time-out and onMessage.
        leave()
        val error = ErrorInfo(App.instance.getString(messageRes), App.instance.getString(R.string.join_error_title))
        errorListeners.forEach { it(error) }
    }
}
