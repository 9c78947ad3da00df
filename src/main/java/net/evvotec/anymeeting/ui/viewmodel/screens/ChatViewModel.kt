/*
 * Keeps the meeting chat's messages and participants in LiveData, fed from two sources on the
 * shared session. The first is the answers to the participants and chat_list requests sent in
 * init. The second is the session events caught by the listener added in init and removed in
 * onCleared. Participants are kept in a map keyed by id, so a repeated join or an update replaces
 * the entry. Messages are kept newest first, and each new one is put at the front.
 */
package net.evvotec.anymeeting.ui.viewmodel.screens

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.common.Resource
import net.evvotec.anymeeting.data.model.chat.ChatMessage
import net.evvotec.anymeeting.janus.data.model.Participant
import org.json.JSONObject
import timber.log.Timber

/** Whether the user may chat in the meeting: the host always, the others while the host allows it. */
class MeetingMetaData(val isChatEnabled: Boolean)

/**
 * The meeting's chat on the meeting connection ([App.meetingSession]): its messages (newest first) and participants
 * from the meeting server, kept up to date by the server's events; a sent message reaches the other participants.
 * [unreadMessages] are the shown messages not yet marked read.
 */
class ChatViewModel : ViewModel() {
    private val session = App.instance.meetingSession
    private val selfId = session.participantId
    private val isHost = session.joined?.optBoolean("host") == true
    /**
     * LinkedHashMap keeps first-insertion order, so an updated participant keeps its place in the
     * list.
     */
    private val people = LinkedHashMap<Long, Participant>()
    val chatMessages = MutableLiveData<List<Resource<ChatMessage>>>()
    val unreadMessages = MutableLiveData<List<Resource<ChatMessage>>>()
    val participants = MutableLiveData<List<Participant>>()
    val showLoading = MutableLiveData(true)
    val showEmptyViews = MutableLiveData(false)
    val meetingMetaData = MutableLiveData(metaData(session.joined?.optJSONObject("settings")))

    /**
     * Unknown events are ignored, and a participant_left for an id not in the map changes nothing.
     */
    private val eventListener: (JSONObject) -> Unit = { data ->
        when (data.optString("event")) {
            "chat" -> show(listOf(message(data.getJSONObject("message"))) + chatMessages.value.orEmpty())
            "settings" -> meetingMetaData.value = metaData(data.getJSONObject("settings"))
            "participant_joined", "participant_updated" -> setParticipant(data.getJSONObject("participant"))
            "participant_left" -> people.remove(data.getLong("id"))?.let { participants.value = people.values.toList() }
        }
    }

    init {
        session.eventListeners += eventListener
        // The two requests run separately, so events can arrive before either answer.
        request("participants") { answer ->
            answer.getJSONArray("participants").let { a -> (0 until a.length()).forEach { setParticipant(a.getJSONObject(it)) } }
        }
        request("chat_list") { answer ->
            // The list holds every message whose event came before it, so it replaces what is shown.
            val messages = answer.getJSONArray("messages")
            showLoading.value = false
            // The indices run from last to first, which reverses the server's list so that its
            // last message is shown first.
            show((messages.length() - 1 downTo 0).map { message(messages.getJSONObject(it)) })
        }
    }

    override fun onCleared() {
        session.eventListeners -= eventListener
    }

    /**
     * The sent message is shown from the server's answer, not from the local text; a failed send
     * is only logged.
     */
    fun sendMessage(text: String) = request("chat", "text" to text) { answer ->
        show(listOf(message(answer.getJSONObject("message"))) + chatMessages.value.orEmpty())
    }

    /** The messages shown; those not yet read become [unreadMessages]. */
    fun setMessages(messages: List<Resource<ChatMessage>>) {
        // Only messages whose handled flag is false count as unread; chatMessages is left
        // unchanged.
        unreadMessages.value = messages.filter { !it.handled }
    }

    private fun show(messages: List<Resource<ChatMessage>>) {
        chatMessages.value = messages
        // An empty list counts as empty only after loading has ended, so an empty list while
        // chat_list is still pending does not show the empty views.
        showEmptyViews.value = showLoading.value == false && messages.isEmpty()
    }

    private fun message(json: JSONObject) = Resource(ChatMessage.fromJson(json, selfId))

    private fun setParticipant(json: JSONObject) {
        people[json.getLong("id")] = Participant.fromJson(json)
        participants.value = people.values.toList()
    }

    /**
     * Chat is allowed for the host, when settings are missing, and when settings have no
     * canUseChat; only an explicit false blocks others. For example, {canUseChat:false} gives
     * false for a guest and true for the host.
     */
    private fun metaData(settings: JSONObject?) = MeetingMetaData(isHost || settings?.optBoolean("canUseChat", true) != false)

    private fun request(name: String, vararg fields: Pair<String, String>, onAnswer: (JSONObject) -> Unit) = viewModelScope.launch {
        try {
            // Extra fields are added as string pairs, so sendMessage sends {request: "chat", text:
            // ...}.
            onAnswer(session.request(JSONObject().put("request", name).apply { fields.forEach { put(it.first, it.second) } }))
        } catch (e: Exception) {
            Timber.e(e, "Chat request %s failed", name)
            // Any failure also ends loading, so a failed request does not leave showLoading true.
            showLoading.value = false
        }
    }
}
