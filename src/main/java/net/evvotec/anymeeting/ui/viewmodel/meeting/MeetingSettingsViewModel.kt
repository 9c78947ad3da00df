/*
 * Shows and saves the meeting's host settings and the user's local media settings. The meeting
 * settings start from the session's joined answer and, for hosts, are refreshed by a settings_get
 * request. Every server answer, to a get or a set, replaces settingsState, and the switches stay
 * disabled until the first answer arrives. Local choices are written to the settings repository
 * and mirrored in LiveData; quality and volume are also applied to session.rtc when it is not
 * null.
 */
package net.evvotec.anymeeting.ui.viewmodel.meeting

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.data.repository.settings.VideoQuality
import net.evvotec.anymeeting.janus.data.model.MeetingSettingsState
import net.evvotec.anymeeting.janus.util.FeatureFlags
import net.evvotec.anymeeting.ui.event.EventLiveData
import net.evvotec.anymeeting.ui.model.ChoiceDialogData
import net.evvotec.anymeeting.ui.widgets.dialogs.SingleChoiceDialogFragment
import net.intermedia.newmeeting.R
import org.json.JSONObject
import timber.log.Timber

/**
 * The meeting's settings for the host, on the meeting connection ([App.meetingSession]): read from the meeting
 * server and saved back to it, which the other participants then follow. Meeting quality, microphone volume and
 * background blur are kept in the settings; the first two also go to the running call.
 */
class MeetingSettingsViewModel(application: Application) : AndroidViewModel(application),
    SingleChoiceDialogFragment.ResultListener {
    private val app = getApplication<App>()
    private val settings = app.settingsRepository
    private val session = app.meetingSession
    /**
     * A session without a joined answer gives an empty object, so isHost is false and the state
     * starts from empty settings.
     */
    private val joined = session.joined ?: JSONObject()
    val isHost = joined.optBoolean("host")
    /**
     * The notes settings show only for hosts, and only when the named feature flag is on; the
     * value is fixed when the view model is created.
     */
    val notesVisible = MutableLiveData(isHost && FeatureFlags.isEnabled("hostCanChangeChatAndNotesSecuritySettings"))
    val choiceDialog: MutableLiveData<ChoiceDialogData> = EventLiveData()
    val meetingQualityComment = MutableLiveData(app.getString(settings.meetingQuality.title))
    val settingsState = MutableLiveData(MeetingSettingsState.fromJson(joined.optJSONObject("settings") ?: JSONObject()))
    val controlsEnabled = MutableLiveData(false)
    val micVolume = MutableLiveData(settings.micVolume)
    val backgroundBlur = MutableLiveData(settings.backgroundBlur)

    init {
        // The switches can be changed once they show the meeting's current settings.
        if (isHost) request("settings_get") { controlsEnabled.value = true }
    }

    /** The meeting offers settings to its host. */
    fun areSettingsEnabled() = isHost && joined.has("settings")

    fun saveSettings(muteOthers: Boolean, unmuteSelf: Boolean, unmuteCamera: Boolean, shareScreen: Boolean,
                     canUseChat: Boolean, canUseNotes: Boolean, autoLock: Boolean) {
        val state = MeetingSettingsState(muteOthers, unmuteSelf, unmuteCamera, shareScreen, canUseChat, canUseNotes, autoLock)
        // Non-hosts never send. A state equal to the last server answer also sends nothing.
        if (!isHost || state == settingsState.value) return
        // All seven flags are sent together. settingsState is not changed here; request replaces
        // it with the server's answer.
        request("settings_set", JSONObject().put("muteOthers", muteOthers).put("unmuteSelf", unmuteSelf)
            .put("unmuteCamera", unmuteCamera).put("shareScreen", shareScreen).put("canUseChat", canUseChat)
            .put("canUseNotes", canUseNotes).put("autoLock", autoLock))
    }

    fun openMeetingQuality() {
        // The items follow VideoQuality.values() order and the saved quality's ordinal marks the
        // checked item. onItemSelected maps item.value back through values(), so both rely on the
        // same order.
        choiceDialog.value = ChoiceDialogData(R.string.meeting_quality, VideoQuality.values().map { app.getString(it.title) },
            settings.meetingQuality.ordinal, MEETING_QUALITY)
    }

    override fun onItemSelected(tag: String?, item: SingleChoiceDialogFragment.Item?) {
        // A null item, a null value, or a value with no enum entry at that index is ignored.
        val quality = VideoQuality.values().getOrNull(item?.value ?: return) ?: return
        settings.meetingQuality = quality
        meetingQualityComment.value = app.getString(quality.title)
        // The rtc receives the ordinal, not the enum; when session.rtc is null, only the saved
        // setting and the shown comment change.
        session.rtc?.videoQuality = quality.ordinal
    }

    fun setMicVolume(volume: Int) {
        settings.micVolume = volume
        micVolume.value = volume
        session.rtc?.microphoneVolume = volume
    }

    fun setBackgroundBlur(enabled: Boolean) {
        settings.backgroundBlur = enabled
        // Only saved and shown; unlike volume and quality, nothing is sent to session.rtc.
        backgroundBlur.value = enabled
    }

    /** Sends [name] with the settings (all of them or none), and shows the settings the server answers. */
    private fun request(name: String, values: JSONObject? = null, onAnswer: () -> Unit = {}) = viewModelScope.launch {
        try {
            // For settings_get, values is null, and JSONObject.put with a null value removes the
            // key, so that request carries only its name.
            val answer = session.request(JSONObject().put("request", name).put("settings", values))
            // An answer without a settings object throws and is logged like a failed request,
            // which leaves the state, and in init the disabled controls, unchanged.
            settingsState.value = MeetingSettingsState.fromJson(answer.getJSONObject("settings"))
            onAnswer()
        } catch (e: Exception) {
            // Every failure is only logged; the user sees no message.
            Timber.e(e, "Meeting settings request %s failed", name)
        }
    }

    companion object {
        const val MEETING_QUALITY = "meeting_quality"
    }
}
