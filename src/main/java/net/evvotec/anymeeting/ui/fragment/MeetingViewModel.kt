/*
 * Holds the meeting screen's state for the meeting that the shared App.meetingSession has joined,
 * and owns that session's RtcConnectionClient for as long as the view model lives. Server events
 * arrive in onMeetingEvent and update the participant and waiting maps and the flags. Every event
 * ends in updateParticipants and updateOptions, which rebuild the derived LiveData from those
 * maps. User actions either change local media through rtc or send a named request through
 * session.request, applying the server's answer when it returns; failures go to errorEvents.
 * Entering waits until the session has finished connecting, the call starts only after the screen
 * confirms the entry, and onCleared unregisters everything and leaves the meeting.
 */
package net.evvotec.anymeeting.ui.fragment

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.RectF
import android.media.AudioManager
import android.os.BatteryManager
import android.view.Menu
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.common.Resource
import net.evvotec.anymeeting.domain.model.audio.AudioDevice
import net.evvotec.anymeeting.domain.model.audio.AudioDeviceType
import net.evvotec.anymeeting.domain.model.notification.NotificationItem
import net.evvotec.anymeeting.domain.model.notification.NotificationItem.NotificationType
import net.evvotec.anymeeting.janus.data.model.MeetingEndReason
import net.evvotec.anymeeting.janus.data.model.MeetingSettingsState
import net.evvotec.anymeeting.janus.data.model.Participant
import net.evvotec.anymeeting.janus.data.model.stats.CallStatsReport
import net.evvotec.anymeeting.janus.janus.rtc.RtcConnectionClient
import net.evvotec.anymeeting.janus.janus.rtc.StatsReporter
import net.evvotec.anymeeting.janus.janus.rtc.timers.CallStatsTimer
import net.evvotec.anymeeting.ui.event.EventLiveData
import net.evvotec.anymeeting.ui.fragment.pager.MeetingPagerAdapter.MeetingPage
import net.evvotec.anymeeting.ui.model.BadgeInfo
import net.evvotec.anymeeting.ui.model.DebugInfo
import net.evvotec.anymeeting.ui.model.DialogConfig
import net.evvotec.anymeeting.ui.model.Emoji
import net.evvotec.anymeeting.ui.model.EmojiInfo
import net.evvotec.anymeeting.ui.model.ErrorInfo
import net.evvotec.anymeeting.ui.state.EmojiLiveData
import net.evvotec.anymeeting.ui.state.ErrorLiveData
import net.evvotec.anymeeting.ui.state.NavigationLiveData
import net.evvotec.anymeeting.ui.state.VideoStateLiveData
import net.evvotec.anymeeting.ui.state.toolbar.ToolbarIconState
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker
import net.evvotec.anymeeting.ui.widgets.dialogs.NotesDialog
import net.intermedia.newmeeting.R
import org.json.JSONObject

/**
 * The meeting screen's state and actions, on the meeting connection the join screens opened
 * ([App.meetingSession]): the meeting server's events update the state, the user's actions become its
 * requests. The LiveData the screen observes, by what they carry:
 * headerState microphone muted, flags camera off, screenShare the camera starting, statusState the buttons shown,
 * topState the media connecting, menuEvents the emoji button shown, pageEvents active-talker mode,
 * debugState the host's lock enabled, eventState page swiping off (fullscreen), videoState someone sharing the
 * screen, navigationEvents the low-battery offer, activeTalkerEvents the meeting entered (the screen confirms it),
 * debugOverlayEvents the host muted everyone, debugToggleEvents the meeting is recorded, shareLink the invitation
 * to share and refreshEvents to copy, orientationEvents the camera permission to ask, microphoneEvents and
 * cameraEvents messages, closeEvents the end of the meeting for the user.
 */
class MeetingViewModel(application: Application) : AndroidViewModel(application) {
    private val app = getApplication<App>()
    private val session = app.meetingSession
    /**
     * Falls back to an empty object until the join answer exists, so every opt lookup on it reads
     * false, empty or null until then.
     */
    private val joined get() = session.joined ?: JSONObject()
    private val selfId get() = session.participantId
    private val isHost get() = joined.optBoolean("host")
    /**
     * Participants keyed by id. The LinkedHashMap keeps join order, and putting an existing id
     * again keeps its place; that order decides the tile order and which participant counts as the
     * first talker.
     */
    private val people = LinkedHashMap<Long, Participant>()
    /**
     * People asking to join, in request order; the attendee list shows them ahead of the
     * participants.
     */
    private val waiting = LinkedHashMap<Long, Participant>()
    /**
     * The settings that the permission checks and the toolbar options read. It changes only in
     * enter and onSettingsChanged; the server's settings event only passes the new state to the
     * screen through settingsEvents.
     */
    private var settings = MeetingSettingsState.fromJson(joined.optJSONObject("settings") ?: JSONObject())
    /**
     * The last end reason reported; meetingEndingEvents fires only when endReasonNow returns
     * something different.
     */
    private var endReason: MeetingEndReason? = null
    /**
     * Join requests not yet seen on the attendee page; this count drives the tab badge.
     */
    private var unseenRequests = 0
    /**
     * False after the user turns off received video; other participants' tiles are then shown with
     * their video off.
     */
    private var receiveVideo = true
    /**
     * Written by the screen through setBatteryLow, so the low-battery offer is neither repeated
     * nor withdrawn twice.
     */
    private var batteryLowOffered = false
    private var debugExpanded = false
    private var chatShown = false
    /**
     * The last stats text, kept so the overlay can be redrawn when the expanded state or the codec
     * choice changes.
     */
    private var stats: CharSequence = ""
    private var orientation = Configuration.ORIENTATION_PORTRAIT
    private val audioManager = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val settingsRepository = app.settingsRepository
    /**
     * Built from the stored connection preferences when the view model is created, so later
     * changes to them reach only a client built afterwards. The client is also published on the
     * session.
     */
    private val rtc = settingsRepository.run {
        RtcConnectionClient(app, viewModelScope, StatsReporter(::onStats), hardwareCodecsEnabled, hardwareEchoCancelerEnabled,
            iceTransportsEnabled, dscpEnabled, meetingQuality.ordinal).also {
            it.microphoneVolume = micVolume
        }
    }.also { session.rtc = it }

    /** Samples the call's connections for the debug overlay while the screen observing it is resumed. */
    val callStatsTimer: CallStatsTimer get() = rtc.callStatsTimer

    val meetingLocked = MutableLiveData(joined.optBoolean("locked"))
    val recordingState = MutableLiveData(joined.optBoolean("recording"))
    val selectedPage = MutableLiveData<MeetingPage>()
    val fullscreen = MutableLiveData(false)
    val eventState: LiveData<Boolean> get() = fullscreen
    /**
     * The inverse of fullscreen: the buttons are hidden while fullscreen is on.
     */
    val statusState: LiveData<Boolean> = Transformations.map(fullscreen) { !it }
    val videoState = VideoStateLiveData()
    val screenSharer = MutableLiveData<String?>()
    val tabBadge = MutableLiveData<BadgeInfo>()
    val emojiEvents = EmojiLiveData()
    val audioDeviceState = MutableLiveData<AudioDevice>()
    val logValues = MutableLiveData<Int>()
    val visibleOptions = MutableLiveData<IntArray>()
    /**
     * True means muted. It starts muted and turns false only after the call has started.
     */
    val headerState = MutableLiveData(true)
    /**
     * True means the camera is off.
     */
    val flags = MutableLiveData(true)
    /**
     * True only while a camera switch is in progress.
     */
    val screenShare = MutableStateFlow(false)
    val topState = MutableLiveData(false)
    val shareLink = EventLiveData<String>()
    val refreshEvents = EventLiveData<String>()
    val orientationEvents = EventLiveData<Boolean>()
    val notificationEvents = EventLiveData<NotificationItem>()
    val dialogEvents = EventLiveData<DialogFragment>()
    val navigationEvents = NavigationLiveData()
    val meetingEndingEvents = MutableLiveData<Resource<MeetingEndReason?>>()
    val errorEvents = ErrorLiveData()
    val confirmDialogEvents = EventLiveData<DialogConfig>()
    val settingsEvents = MutableLiveData(settings)
    val menuEvents = MutableLiveData(true)
    val debugOverlayEvents = EventLiveData<Boolean>()
    val debugToggleEvents = EventLiveData<Boolean>()
    val pageEvents = MutableLiveData(false)
    val activeTalkerEvents = EventLiveData<Boolean>()
    val activeModeEvents = EventLiveData<Int>()
    val debugState = MutableLiveData(isHost)
    val chatIcon = MutableLiveData(ToolbarIconState(R.drawable.ic_chat, R.string.chat))
    val notesIcon = MutableLiveData(R.drawable.ic_notes)
    val debugInfo = MutableLiveData(DebugInfo(settingsRepository.debugSettingsAvailable, false, stats))
    val microphoneEvents = EventLiveData<Int>()
    val cameraEvents = EventLiveData<Int>()
    val closeEvents = EventLiveData<Int>()
    val videoTiles = MutableLiveData<List<Participant>>()
    val tileColumns = MutableLiveData(2)
    /**
     * Everyone in the attendee list, paired with true for a waiting request and false for someone
     * already in the meeting.
     */
    val attendees = MutableLiveData<List<Pair<Participant, Boolean>>>()

    var notes = ""
        set(value) {
            field = value
            // Notes that contain only whitespace count as empty and keep the plain icon.
            notesIcon.value = if (value.isBlank()) R.drawable.ic_notes else R.drawable.ic_notes_filled
        }

    /**
     * Held in fields so that the same references can be removed from the session's listener lists
     * in onCleared.
     */
    private val eventListener: (JSONObject) -> Unit = ::onMeetingEvent
    /**
     * Any session error ends the screen with the connection-lost message.
     */
    private val errorListener: (ErrorInfo) -> Unit = { close(R.string.meeting_connection_lost) }

    /** Enters the meeting once it is joined: at once from the join screens, when the join answers from the profile. */
    private val onJoined = object : Observer<Boolean> {
        override fun onChanged(connecting: Boolean) {
            // Waits for a false connecting value while a join answer is present; any other value
            // leaves the observer registered.
            if (connecting || session.joined == null) return
            // Removed before entering, so enter runs at most once per view model even if
            // connecting changes again.
            session.connecting.removeObserver(this)
            enter()
        }
    }

    init {
        session.eventListeners += eventListener
        session.errorListeners += errorListener
        // observeForever needs no lifecycle, and LiveData calls it at once with the current value
        // when one is set. That is how a session that has already joined enters right away.
        session.connecting.observeForever(onJoined)
        // Audio starts on the speakerphone until the user picks another device.
        selectAudioDevice(device(AudioDeviceType.SPEAKER_PHONE))
    }

    private fun enter() {
        // The join answer is read again here because the initial field values may have been taken
        // before it arrived.
        meetingLocked.value = joined.optBoolean("locked")
        recordingState.value = joined.optBoolean("recording")
        settings = MeetingSettingsState.fromJson(joined.optJSONObject("settings") ?: JSONObject())
        settingsEvents.value = settings
        debugState.value = isHost
        // Fills the maps from the join answer's lists; a missing list leaves its map as it was.
        joined.optJSONArray("participants")?.let { a -> for (i in 0 until a.length()) add(people, a.getJSONObject(i)) }
        joined.optJSONArray("waiting")?.let { a -> for (i in 0 until a.length()) add(waiting, a.getJSONObject(i)) }
        // The user's own entry sets the shown state: audio false shows muted, video false shows
        // the camera off.
        people[selfId]?.let { headerState.value = !it.audio; flags.value = !it.video }
        // Only the first sharer found is shown.
        people.values.firstOrNull { it.screen }?.let { videoState.value = Resource(true); screenSharer.value = it.display }
        // Every request already waiting at entry counts as unseen.
        unseenRequests = waiting.size
        // Set before updateParticipants, so the state at entry, such as being alone, posts no
        // meetingEndingEvents; only later changes do.
        endReason = endReasonNow()
        updateParticipants()
        updateOptions()
        // The screen answers this through setConfirmed, which starts the call.
        activeTalkerEvents.setValue(true)
        // A recording already running at entry asks the host whether to continue, with the answer
        // arriving in setRecordingContinued; everyone else only gets the recorded notice.
        if (recordingState.value == true) {
            if (isHost) confirm("dialog_continue_recording", R.string.dialog_continue_recording_title,
                R.string.dialog_continue_recording_message, R.string.button_stop_recording, R.string.button_continue_recording)
            else debugToggleEvents.setValue(true)
        }
    }

    override fun onCleared() {
        // Undoes the registrations from init; the observer is still registered here if the meeting
        // was never entered.
        session.connecting.removeObserver(onJoined)
        session.eventListeners -= eventListener
        session.errorListeners -= errorListener
        // Clearing the view model always stops the call and leaves the meeting, with no message.
        close(0)
    }

    // ---- the meeting server ----

    private fun add(map: MutableMap<Long, Participant>, json: JSONObject) = Participant.fromJson(json).also { map[it.id] = it }

    /** Runs [action]; what the meeting refuses, or a failure of the connection, shows as an error. */
    private fun launch(action: suspend () -> Unit) = viewModelScope.launch {
        // Runs in viewModelScope, so the action is cancelled when the view model is cleared.
        try {
            action()
        } catch (e: Exception) {
            // An error is shown only while the session holds a join answer; an exception without a
            // message gives an empty text.
            if (session.joined != null) errorEvents.setValue(ErrorInfo(e.message.orEmpty(), app.getString(R.string.meeting_error_title)))
        }
    }

    /**
     * The answer callback runs only when the request succeeds; a failure takes the error path in
     * launch and skips the callback.
     */
    private fun request(body: JSONObject, onAnswer: (JSONObject) -> Unit = {}) = launch { onAnswer(session.request(body)) }

    private fun request(name: String, onAnswer: (JSONObject) -> Unit = {}) = request(JSONObject().put("request", name), onAnswer)

    private fun onMeetingEvent(data: JSONObject) {
        // An unknown or missing event name matches no branch, but the lists and toolbar options
        // are still rebuilt below. Joins and updates add the entry under its id or replace the one
        // already there.
        when (data.optString("event")) {
            "participant_joined" -> add(people, data.getJSONObject("participant")).also {
                notice(NotificationType.PARTICIPANT_JOINED, R.string.notification_joined, it.display)
            }
            "participant_left" -> people.remove(data.getLong("id"))?.let {
                notice(NotificationType.PARTICIPANT_LEFT, R.string.notification_left, it.display)
                // A sharer who leaves ends the share, and screenSharer moves on to the next
                // sharer, if there is one.
                if (it.screen) setScreenShared(it, false)
            }
            "participant_updated" -> add(people, data.getJSONObject("participant"))
            "locked" -> setLocked(data.getBoolean("locked"))
            "recording" -> if (data.getBoolean("recording")) {
                // A start only sets the state and shows the recorded notice; a stop goes through
                // setRecording, which also posts a stopped notification.
                recordingState.value = true
                debugToggleEvents.setValue(true)
            } else setRecording(false)
            "mute_all" -> if (!isHost) {
                launch { rtc.setMicrophoneEnabled(false) }
                headerState.value = true
                debugOverlayEvents.setValue(true)
            }
            "meeting_ended" -> close(R.string.toast_meeting_ended)
            "emoji" -> Emoji.values().firstOrNull { it.name == data.optString("emoji") }?.let {
                // Received reactions have no start bounds, so they fly up from the bottom centre;
                // unknown emoji names are ignored.
                emojiEvents.setValue(flight(it, null))
                notice(NotificationType.REACTION, R.string.notification_message, data.optString("display"), it.image)
            }
            "chat" -> data.getJSONObject("message").let {
                // The unread icon is set only while the chat is not shown; onChatOpened sets it
                // back.
                if (!chatShown) chatIcon.value = ToolbarIconState(R.drawable.ic_chat_unread, R.string.chat_unread)
                notice(NotificationType.CHAT_MESSAGE, R.string.notification_message, it.optString("display"), it.optString("text"))
            }
            "settings" -> settingsEvents.value = MeetingSettingsState.fromJson(data.getJSONObject("settings"))
            "screen_share" -> people[data.getLong("id")]?.let { setScreenShared(it, data.getBoolean("sharing")) }
            "join_request" -> add(waiting, data.getJSONObject("participant")).also {
                // Each new request adds one to the unseen badge count.
                unseenRequests++
                notice(NotificationType.JOIN_REQUEST, R.string.notification_join_request, it.display)
            }
            "join_request_done" -> waiting.remove(data.getLong("id"))?.let {
                // The count is kept no larger than the waiting list. With 3 unseen out of 3
                // waiting, one finished request leaves 2 waiting and 2 unseen.
                unseenRequests = minOf(unseenRequests, waiting.size)
                // The notice tells an admission apart from any other end of the request.
                notice(NotificationType.JOIN_REQUEST_DONE,
                    if (data.optBoolean("admitted")) R.string.notification_admitted else R.string.notification_request_ended, it.display)
            }
        }
        updateParticipants()
        updateOptions()
    }

    private fun notice(type: NotificationType, textRes: Int, vararg args: String) {
        // The resource is formatted with the args, for example a participant's name.
        notificationEvents.setValue(NotificationItem(type, app.getString(textRes, *args)))
    }

    private fun setScreenShared(participant: Participant, sharing: Boolean) {
        // A copy carrying the new flag replaces the stored participant.
        people[participant.id] = participant.copy(screen = sharing)
        // On a stop, the shown sharer falls back to the first participant still sharing, or to
        // null. For example, if A and B are sharing and A stops, B is shown.
        screenSharer.value = if (sharing) participant.display else people.values.firstOrNull { it.screen }?.display
        videoState.value = Resource(screenSharer.value != null)
        notice(if (sharing) NotificationType.SCREEN_SHARE_STARTED else NotificationType.SCREEN_SHARE_STOPPED,
            if (sharing) R.string.notification_screen_share_started else R.string.notification_screen_share_stopped,
            participant.display)
    }

    private fun setLocked(locked: Boolean) {
        meetingLocked.value = locked
        notice(if (locked) NotificationType.MEETING_LOCKED else NotificationType.MEETING_UNLOCKED,
            if (locked) R.string.notification_locked else R.string.notification_unlocked)
    }

    private fun setRecording(recording: Boolean) {
        recordingState.value = recording
        updateOptions()
        notice(if (recording) NotificationType.RECORDING_STARTED else NotificationType.RECORDING_STOPPED,
            if (recording) R.string.notification_recording_started else R.string.notification_recording_stopped)
    }

    private fun endReasonNow() = when {
        // One participant or none means the user is alone.
        people.size <= 1 -> MeetingEndReason.ALONE
        // Applies only to a non-host when no host is present; a host never gets this reason.
        !isHost && people.values.none { it.isHost } -> MeetingEndReason.HOST_INVALID
        else -> null
    }

    private fun updateParticipants() {
        val everyone = people.values.toList()
        // The talker is the first other participant with audio on, or else the first other
        // participant. For example, [self, A muted, B unmuted] gives B, and [self] alone gives
        // null.
        val talker = everyone.firstOrNull { it.id != selfId && it.audio } ?: everyone.firstOrNull { it.id != selfId }
        // Active-talker mode shows just the talker and falls back to everyone when there is no
        // talker. With received video off, the other tiles get video false while the user's own
        // tile keeps its state.
        videoTiles.value = (if (pageEvents.value == true && talker != null) listOf(talker) else everyone)
            .map { if (receiveVideo || it.id == selfId) it else it.copy(video = false) }
        attendees.value = waiting.values.map { it to true } + everyone.map { it to false }
        // The badge holds the unseen requests, plus everyone in the meeting and everyone waiting.
        tabBadge.value = BadgeInfo(unseenRequests, everyone.size + waiting.size)
        logValues.value = everyone.size
        // One column in active-talker mode, three in landscape, two otherwise.
        tileColumns.value = if (pageEvents.value == true) 1 else if (orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 2
        val reason = endReasonNow()
        if (reason != endReason) {
            endReason = reason
            // Posted as a plain value, so a change back to null is reported as well.
            meetingEndingEvents.value = Resource(reason)
        }
    }

    private fun updateOptions() {
        // Toolbar ids in display order. Lock shows only for hosts and the recording indicator only
        // while recording; chat and notes show for hosts or when the settings allow them; active
        // talker and more options always show.
        visibleOptions.value = listOfNotNull(
            if (isHost) R.id.lock else null, if (recordingState.value == true) R.id.recordingAnimationView else null,
            R.id.toggleActiveTalkerMode, if (isHost || settings.isCanUseChat) R.id.chat else null,
            if (isHost || settings.isCanUseNotes) R.id.notes else null, R.id.moreOptions
        ).toIntArray()
    }

    private fun close(messageRes: Int) {
        // Media stops first. The client is then detached from the session only if the session
        // still holds this one; a different client stays in place.
        rtc.stop()
        if (session.rtc === rtc) session.rtc = null
        // A message of 0 tells the screen to close without a message.
        session.leave()
        closeEvents.setValue(messageRes)
    }

    private fun confirm(id: String, titleRes: Int, messageRes: Int, positiveRes: Int, negativeRes: Int = android.R.string.cancel,
                        neutralRes: Int? = null) {
        // The id lets the screen send the answer to the matching action; the icon is always the
        // alert icon.
        confirmDialogEvents.setValue(DialogConfig(id, app.getString(titleRes), app.getString(messageRes), app.getString(positiveRes),
            app.getString(negativeRes), neutralRes?.let(app::getString), android.R.drawable.ic_dialog_alert))
    }

    // ---- the screen's lifecycle and input ----

    /** The screen shows the meeting entered: the call starts, with the microphone on. */
    fun setConfirmed(confirmed: Boolean) {
        if (!confirmed) return
        // topState stays true from before the start until the start finishes, whether it succeeds
        // or fails.
        topState.value = true
        launch {
            rtc.start(session.janus, session.sessionId, session.handleId, true, false)
            // The microphone shows unmuted only after start returns without failing.
            headerState.value = false
        }.invokeOnCompletion { topState.value = false }
    }

    fun onBatteryChanged(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Low means a known level at or below 15 percent of the scale while the device is
        // unplugged. Level 14 of 100 gives 1400 <= 1500, which is low; level 16 gives 1600, which
        // is not; a missing level (-1) is never low.
        val low = level >= 0 && level * 100 <= BATTERY_LOW_PERCENT * scale && intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0
        // The offer is made only while the camera is on (flags false) and not yet offered; it is
        // withdrawn once the battery recovers or the device is plugged in.
        if (low && !batteryLowOffered && flags.value == false) navigationEvents.setValue(true)
        else if (!low && batteryLowOffered) navigationEvents.setValue(false)
    }

    fun setBatteryLow(offered: Boolean) {
        batteryLowOffered = offered
    }

    /**
     * When the window loses the focus to a dialog or the system, the bars show again. The meeting screen has it
     * when it resumes, also back from the chat: messages from then on are unread until the chat shows them.
     */
    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) chatShown = false
        setWindowFocus(hasFocus)
    }

    /** Fullscreen lasts only while the pages keep the user's focus. */
    fun setWindowFocus(focused: Boolean) {
        if (!focused && fullscreen.value == true) fullscreen.value = false
    }

    fun toggleFullscreen() {
        fullscreen.value = fullscreen.value != true
    }

    fun setOrientation(orientation: Int) {
        this.orientation = orientation
        updateParticipants()
    }

    fun onPageSelected(page: MeetingPage?, scrollState: Int?) {
        // The emoji button is hidden only on the attendee list; a null page shows it.
        menuEvents.value = page != MeetingPage.ATTENDEE_LIST
    }

    fun onPageVisibilityChanged(page: MeetingPage?, visible: Boolean) {
        // Seeing the attendee page clears the badge count; seeing it again with nothing unseen
        // changes nothing.
        if (visible && page == MeetingPage.ATTENDEE_LIST && unseenRequests > 0) {
            unseenRequests = 0
            updateParticipants()
        }
    }

    fun showJoinRequests() {
        selectedPage.value = MeetingPage.ATTENDEE_LIST
    }

    fun onBackPressed() = requestLeave()

    /**
     * The host's dialog has three buttons: end for all, leave, and cancel as the neutral one.
     */
    fun requestLeave() = if (isHost) {
        confirm("dialog_leave_meeting_host", R.string.leave_meeting, R.string.dialog_leave_host_message,
            R.string.button_end_for_all, R.string.button_leave, android.R.string.cancel)
    } else {
        confirm("dialog_leave_meeting", R.string.leave_meeting, R.string.dialog_leave_message, R.string.button_leave)
    }

    /**
     * The screen closes only after the server answers; a failed request shows an error and the
     * user stays in the meeting.
     */
    fun leaveMeeting(endForAll: Boolean) = request(if (endForAll) "end" else "leave") { close(0) }

    fun onSettingsChanged(state: MeetingSettingsState) {
        // Compared by equality, so a state equal to the current one posts no notification but is
        // still stored.
        if (state != settings) notice(NotificationType.SETTINGS_CHANGED, R.string.notification_settings_changed)
        settings = state
        updateOptions()
    }

    fun trackEvent(event: String) = ScreenTracker.trackEvent(event)

    fun showDialogById(dialogId: String) = ScreenTracker.trackEvent("Mobile App - Meeting - Open $dialogId")

    // ---- microphone, camera, video, sound ----

    fun toggleMicrophone() {
        // headerState true means muted, so on being true means this toggle unmutes.
        val on = headerState.value == true
        // Only unmuting is limited: a non-host can always mute, but can unmute only when the
        // settings allow it.
        if (on && !isHost && !settings.isUnmuteSelf) {
            microphoneEvents.setValue(R.string.toast_unmute_not_allowed)
            return
        }
        ScreenTracker.trackEvent(if (on) "Mobile App - Meeting - Unmute" else "Mobile App - Meeting - Mute")
        launch {
            // The shown state flips only after the microphone change succeeds.
            rtc.setMicrophoneEnabled(on)
            headerState.value = !on
        }
    }

    fun setVideoEnabled(enabled: Boolean) {
        // The checks run in order. Turning off is always allowed. With received video off, the
        // user is first asked to turn it on too. A missing camera permission is requested. A
        // non-host whom the settings forbid gets a message. Otherwise the camera starts.
        when {
            !enabled -> setCamera(false)
            !receiveVideo -> confirm("dialog_video_and_camera_enable", R.string.enable_video, R.string.dialog_video_and_camera_message,
                R.string.enable_video)
            ContextCompat.checkSelfPermission(app, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ->
                orientationEvents.setValue(true)
            !isHost && !settings.isUnmuteCamera -> cameraEvents.setValue(R.string.toast_camera_not_allowed)
            else -> setCamera(true)
        }
    }

    private fun setCamera(enabled: Boolean) {
        // The switch stays marked as in progress until the coroutine completes, whether it
        // succeeds or fails.
        screenShare.value = enabled
        launch {
            rtc.setCameraEnabled(enabled)
            // flags is true while the camera is off.
            flags.value = !enabled
        }.invokeOnCompletion { screenShare.value = false }
    }

    /** [disable] turns off the videos received and the own camera, [enable] turns the received ones on; [cameraOnly] leaves the received ones. */
    fun setAllVideosEnabled(disable: Boolean, cameraOnly: Boolean, enable: Boolean) {
        if (!cameraOnly) {
            // enable wins over disable. (true, false, false) stops receiving video, (false, false,
            // true) brings it back, and (false, false, false) leaves it on.
            receiveVideo = enable || !disable
            launch { rtc.setIncomingVideoEnabled(receiveVideo) }
        }
        // The user's own camera is turned off only if it is on; this applies even with cameraOnly.
        if (disable && flags.value == false) setCamera(false)
        updateParticipants()
    }

    fun enableVideoAndCamera() {
        // Received video is turned on first, so setVideoEnabled gets past its receiveVideo check
        // to the permission and settings checks.
        setAllVideosEnabled(false, false, true)
        setVideoEnabled(true)
    }

    /**
     * The speaker and the earpiece are always offered; the wired headset is offered only while one
     * is plugged in.
     */
    fun getAudioDevices() = arrayListOf(device(AudioDeviceType.SPEAKER_PHONE), device(AudioDeviceType.EARPIECE)).apply {
        @Suppress("DEPRECATION")
        if (audioManager.isWiredHeadsetOn) add(device(AudioDeviceType.WIRED_HEADSET))
    }

    private fun device(type: AudioDeviceType) = AudioDevice(app.getString(when (type) {
        AudioDeviceType.SPEAKER_PHONE -> R.string.audio_device_speaker
        AudioDeviceType.EARPIECE -> R.string.audio_device_earpiece
        AudioDeviceType.WIRED_HEADSET -> R.string.audio_device_headset
    }), type)

    @Suppress("DEPRECATION")
    fun selectAudioDevice(device: AudioDevice) {
        // Only the speakerphone flag is set: choosing the earpiece or the headset both just turn
        // the speakerphone off.
        audioManager.isSpeakerphoneOn = device.type == AudioDeviceType.SPEAKER_PHONE
        audioDeviceState.value = device
    }

    // ---- the toolbar, its menus and the dialogs' answers ----

    fun prepareOptionsMenu(menu: Menu) {
        // Host-only entries are hidden from everyone else, and the titles follow the current lock
        // and recording state.
        menu.findItem(R.id.muteAll).isVisible = isHost
        menu.findItem(R.id.toggleLock).setVisible(isHost)
            .setTitle(if (meetingLocked.value == true) R.string.unlock_meeting else R.string.lock_meeting)
        menu.findItem(R.id.toggleRecording).setVisible(isHost)
            .setTitle(if (recordingState.value == true) R.string.button_stop_recording else R.string.record_meeting)
        // Exactly one of the enable-video and disable-video entries shows, depending on
        // receiveVideo.
        menu.findItem(R.id.enableVideo).isVisible = !receiveVideo
        menu.findItem(R.id.disableVideo).isVisible = receiveVideo
        menu.findItem(R.id.debugMenu).isVisible = settingsRepository.debugSettingsAvailable
    }

    /**
     * The lock value from the answer is applied, not the requested one, and applying it also posts
     * the notification.
     */
    fun toggleLock() = request(if (meetingLocked.value == true) "unlock" else "lock") { setLocked(it.getBoolean("locked")) }

    fun requestMuteAll() = confirm("dialog_mute_all_confirmation", R.string.mute_all, R.string.dialog_mute_all_message, R.string.mute_all)

    /**
     * The confirmation message shows only after the server accepts the request.
     */
    fun muteAllParticipants() = request("mute_all") { microphoneEvents.setValue(R.string.toast_muted_all) }

    /** Asks whether to stop the recording, while there is one. */
    fun checkRecordingState() {
        if (recordingState.value == true) confirm("dialog_stop_recording_confirmation", R.string.button_stop_recording,
            R.string.dialog_stop_recording_message, R.string.button_stop_recording)
    }

    fun startRecording() = confirm("dialog_start_recording", R.string.record_meeting, R.string.dialog_start_recording_message,
        R.string.record_meeting)

    /**
     * Chooses stop or start from the current state, then applies the recording flag from the
     * answer, which posts the notification.
     */
    fun toggleRecording() =
        request(if (recordingState.value == true) "stop_recording" else "start_recording") { setRecording(it.getBoolean("recording")) }

    /** The host's answer to the recording found running when entering: stop it unless [continued]. */
    fun setRecordingContinued(continued: Boolean) {
        // Continuing sends nothing. Stopping relies on recordingState still being true, so that
        // toggleRecording sends a stop.
        if (!continued) toggleRecording()
    }

    fun toggleActiveTalker() {
        val activeTalker = pageEvents.value != true
        pageEvents.value = activeTalker
        // The raw resource is the animation for the mode being entered.
        activeModeEvents.setValue(if (activeTalker) R.raw.mode_active_talker else R.raw.mode_grid)
        updateParticipants()
    }

    fun inviteOthers() {
        // Built from the join answer's title and room; before the join, both read as empty.
        val text = app.getString(R.string.meeting_invite_text, joined.optString("title"), joined.optString("room"))
        shareLink.setValue(text)
        // The same text goes out for sharing and for copying.
        refreshEvents.setValue(text)
    }

    fun openNotes() {
        dialogEvents.setValue(NotesDialog())
    }

    /** The chat screen opens: the messages it shows are read. */
    fun onChatOpened() {
        chatShown = true
        chatIcon.value = ToolbarIconState(R.drawable.ic_chat, R.string.chat)
    }

    fun sendEmoji(emoji: Emoji, bounds: RectF) {
        // The local animation starts at once, without waiting for the server.
        emojiEvents.setValue(flight(emoji, bounds))
        request(JSONObject().put("request", "emoji").put("emoji", emoji.name))
    }

    /** From [start] (the bottom centre of the screen when null) up a third of the screen. */
    private fun flight(emoji: Emoji, start: RectF?): EmojiInfo {
        val screen = app.resources.displayMetrics
        // A zero-size rectangle at the horizontal centre, 80 percent of the way down the screen;
        // on a 1080 by 2400 display that is (540, 1920).
        val from = start ?: RectF(screen.widthPixels / 2f, screen.heightPixels * 0.8f, screen.widthPixels / 2f, screen.heightPixels * 0.8f)
        // The end point is the start moved up by a third of the height: 1920 - 800 = 1120 in that
        // example.
        return EmojiInfo(emoji, from, RectF(from).apply { offset(0f, -screen.heightPixels / 3f) })
    }

    fun admit(id: Long) = request(JSONObject().put("request", "admit").put("id", id))

    fun decline(id: Long) = request(JSONObject().put("request", "decline").put("id", id))

    // ---- the debug overlay ----

    fun onButtonClicked() {
        debugExpanded = !debugExpanded
        // Redraws the last stats with the new expanded state.
        showStats(stats)
    }

    /** Switches between hardware and software video codecs; the next call uses the choice. */
    fun toggleDebugVideoCodec() {
        // The flag is written to the repository and read when a later RtcConnectionClient is
        // built; the overlay line updates now.
        settingsRepository.hardwareCodecsEnabled = !settingsRepository.hardwareCodecsEnabled
        showStats(stats)
    }

    /**
     * Reports come from the StatsReporter handed to rtc and are shown as their text.
     */
    private fun onStats(report: CallStatsReport) = showStats(report.toString())

    fun resetDebugStats() = showStats("")

    private fun showStats(text: CharSequence) {
        stats = text
        // The overlay text is the codec line, then a newline, then the stats.
        debugInfo.value = DebugInfo(settingsRepository.debugSettingsAvailable, debugExpanded, app.getString(R.string.debug_hardware_codecs,
            app.getString(if (settingsRepository.hardwareCodecsEnabled) R.string.debug_on else R.string.debug_off)) + "\n" + text)
    }

    companion object {
        /**
         * The percentage of the battery scale at or below which the battery counts as low.
         */
        const val BATTERY_LOW_PERCENT = 15
    }
}
