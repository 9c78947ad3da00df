/*
 * Loads the profile JSON into one private LiveData and derives every shown field from it through
 * MediatorLiveData, so a single posted profile updates them all. All service work goes through
 * call, which reads the stored token first, runs on a plain thread and posts its results. A
 * missing token or a 401 deletes the account and fires logoutEvent. Copy, share and meeting start
 * all read the last loaded profile.
 */
package net.evvotec.anymeeting.ui.viewmodel.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import kotlin.concurrent.thread
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.EnvConfig
import net.evvotec.anymeeting.common.dialogs.DialogId
import net.evvotec.anymeeting.data.datasource.remote.MeetingService
import net.evvotec.anymeeting.data.datasource.remote.ServiceException
import net.evvotec.anymeeting.ui.event.EventLiveData
import net.evvotec.anymeeting.ui.model.ErrorInfo
import net.evvotec.anymeeting.ui.model.PendingPermission
import net.intermedia.newmeeting.R
import org.json.JSONObject

/**
 * The logged-in user's profile from the profile service for the user's token (name, avatar, meeting URL, phone,
 * e-mail, analytics choice, whether the own meeting runs), the meeting info to copy or share, and the start of
 * the own meeting. A refused or expired token logs out.
 */
class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    private val accounts = getApplication<App>().accountRepository
    private val service = MeetingService(EnvConfig.BASE_HOST)
    private val profile = MutableLiveData<JSONObject>()

    val avatarUrl = field { it.optString("avatarUrl") }
    val userName = field { it.optString("name") }
    val meetingUrl = field { it.optString("meetingUrl") }
    /**
     * A blank phone gives null here, while phoneNumberText shows the no-phone string in its place.
     */
    val phoneNumber = field { it.optString("phone").ifBlank { null } }
    val phoneNumberText = field { it.optString("phone").ifBlank { text(R.string.profile_no_phone) } }
    val userEmail = field { it.optString("email") }
    val analyticsEnabled = field { it.optBoolean("analyticsEnabled") }
    val hasActiveMeeting = field { it.optBoolean("meetingRunning") }
    val openMeeting = EventLiveData<PendingPermission>()
    val errorEvent = EventLiveData<ErrorInfo>()
    val toastEvent = EventLiveData<String>()
    val logoutEvent = EventLiveData<Boolean>()
    val copyText = EventLiveData<String>()
    val shareText = EventLiveData<String>()

    /** Loads the profile unless it is there. */
    fun loadProfile() {
        if (profile.value == null) load()
    }

    /** Loads a shown profile again. */
    fun refresh() {
        if (profile.value != null) load()
    }

    fun onCopyClicked() {
        // Nothing is emitted until a profile has loaded.
        copyText.setValue(meetingInfo() ?: return)
    }

    fun onShareClicked() {
        shareText.setValue(meetingInfo() ?: return)
    }

    /** Starts the own meeting, or finds it running, and opens it; an MCU meeting offers the companion app instead. */
    fun onStartMeeting() = call({ token ->
        val user = profile.value ?: service.getProfile(token)
        // The start answer is extended with the name and email, which the open branch below reads
        // with getString.
        service.startMeeting(token).put("name", user.optString("name")).put("email", user.optString("email"))
    }) { meeting ->
        if (meeting.optBoolean("mcu")) errorEvent.postValue(ErrorInfo(text(R.string.profile_mcu_message),
            text(R.string.profile_mcu_title), DialogId.MCU_MEETING.name, R.string.profile_mcu_open))
        else openMeeting.postValue(PendingPermission(meeting.getString("hostname"), meeting.getString("code"),
            meeting.getString("name"), meeting.getString("email")))
    }

    /**
     * postValue is used because call delivers on its worker thread; every derived field then
     * updates from the new profile.
     */
    private fun load() = call({ service.getProfile(it) }, profile::postValue)

    private fun meetingInfo(): String? {
        val p = profile.value ?: return null
        // The invitation gets the name and the meeting URL, and a non-blank phone adds a second
        // line, so a profile with a phone gives two lines and one without gives one.
        val info = text(R.string.profile_invitation, p.optString("name"), p.optString("meetingUrl"))
        return if (p.optString("phone").isBlank()) info else info + "\n" + text(R.string.profile_invitation_phone, p.optString("phone"))
    }

    /** Calls the service with the user's token off the main thread; a refused token logs out, other failures are shown. */
    private fun call(request: (String) -> JSONObject, onAnswer: (JSONObject) -> Unit) {
        // With no stored token nothing is requested, and the user is logged out at once on the
        // calling thread.
        val token = accounts.getToken()?.accessToken ?: return logOut()
        thread {
            try {
                onAnswer(request(token))
            } catch (e: ServiceException) {
                // Only a 401 logs out. Other service errors show the service's message, or an
                // empty one if it has none, under the profile error title.
                if (e.status == 401) logOut() else errorEvent.postValue(ErrorInfo(e.message.orEmpty(), text(R.string.profile_error_title)))
            } catch (e: IOException) {
                toastEvent.postValue(text(R.string.profile_error_no_connection))
            }
        }
    }

    private fun logOut() {
        accounts.deleteCurrentAccount()
        // This can run on the worker thread, hence postValue.
        logoutEvent.postValue(true)
    }

    /**
     * Each field is a MediatorLiveData fed by profile, so it has no value until a profile is
     * posted and recomputes whenever a new one arrives.
     */
    private fun <T> field(get: (JSONObject) -> T) = MediatorLiveData<T>().apply { addSource(profile) { value = get(it) } }

    private fun text(id: Int, vararg args: Any) = getApplication<App>().getString(id, *args)
}
