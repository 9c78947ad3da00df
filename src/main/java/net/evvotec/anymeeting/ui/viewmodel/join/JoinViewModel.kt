/*
 * Checks the join form and moves a join through a chain of events that the screen answers. join()
 * validates the fields, marks the shared session as joining and looks the code up on the IO
 * dispatcher. readyToJoin brings the screen back to onReadyToJoin, which emits either the
 * secured-meeting dialog or the permission request. The dialog result and the permission answers
 * then lead to lobbyNavigation or to the app's settings page. The meeting found by the lookup is
 * kept in meeting between these calls, and the session error listener is added in init and removed
 * in onCleared.
 */
package net.evvotec.anymeeting.ui.viewmodel.join

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.EnvConfig
import net.evvotec.anymeeting.data.datasource.remote.MeetingService
import net.evvotec.anymeeting.data.datasource.remote.ServiceException
import net.evvotec.anymeeting.ui.event.EventLiveData
import net.evvotec.anymeeting.ui.model.ErrorInfo
import net.evvotec.anymeeting.ui.model.PendingPermission
import net.evvotec.anymeeting.ui.model.SecuredMeetingInfo
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker
import net.intermedia.newmeeting.R
import org.json.JSONObject

/**
 * The join form: checks code, email and name, finds the meeting in the meeting directory, shows the secured-meeting
 * info, asks for the microphone and camera, then sends the join to the lobby. Failures of the shared meeting
 * session become its error events too.
 */
class JoinViewModel(application: Application) : AndroidViewModel(application) {
    private val app = getApplication<App>()
    private val session = app.meetingSession
    private var password: String? = null
    private var meeting: JSONObject? = null
    val codeError = MutableLiveData<Int?>()
    val emailError = MutableLiveData<Int?>()
    val nameError = MutableLiveData<Int?>()
    /**
     * Setting the name clears its error, so new input hides the message from the last join
     * attempt; email below works the same way.
     */
    var name = ""
        set(value) {
            field = value
            nameError.value = null
        }
    var email = ""
        set(value) {
            field = value
            emailError.value = null
        }

    val joinRequest = EventLiveData<Boolean>()
    val readyToJoin = EventLiveData<Boolean>()
    val permissionRequest = EventLiveData<PendingPermission>()
    val errorEvent = EventLiveData<ErrorInfo>()
    val messageEvent = EventLiveData<String>()
    val lobbyNavigation = EventLiveData<Pair<String, PendingPermission>>()
    val focusRequest = EventLiveData<Int>()
    val intentEvent = EventLiveData<Intent>()
    val securedMeetingEvent = EventLiveData<SecuredMeetingInfo>()
    /**
     * Kept in a field so that the same lambda instance can be removed from session.errorListeners
     * in onCleared.
     */
    private val sessionErrors: (ErrorInfo) -> Unit = { errorEvent.setValue(it) }

    init {
        session.errorListeners += sessionErrors
    }

    override fun onCleared() {
        session.errorListeners -= sessionErrors
    }

    fun applyArguments(password: String?, name: String?, email: String?) {
        this.password = password
        // A null argument leaves the current value as it is, and a non-null one goes through the
        // setter, which also clears that field's error.
        name?.let { this.name = it }
        email?.let { this.email = it }
    }

    /**
     * Only clears the code error; the code itself is not stored here but passed to join and
     * onReadyToJoin.
     */
    fun setMeetingCode(code: String) {
        codeError.value = null
    }

    fun onEditorDone() {
        joinRequest.setValue(true)
    }

    fun join(code: String, email: String, name: String) {
        // Anything that is not a digit is ignored: "123-456-789" gives "123456789", which has the
        // nine digits CODE_LENGTH requires, while "12-34" gives four digits and is invalid.
        val digits = code.filter(Char::isDigit)
        codeError.value = when {
            code.isEmpty() -> R.string.join_error_code_empty
            digits.length != CODE_LENGTH -> R.string.join_error_code_invalid
            else -> null
        }
        emailError.value = when {
            email.isEmpty() -> R.string.join_error_email_empty
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.join_error_email_invalid
            else -> null
        }
        nameError.value = if (name.isEmpty()) R.string.join_error_name_empty else null
        // mapOf keeps insertion order, so focus goes to the first field with an error in the order
        // code, name, email.
        val invalid = mapOf(R.id.codeEditText to codeError, R.id.nameEditText to nameError, R.id.emailEditText to emailError)
            .entries.firstOrNull { it.value.value != null }
        // Any error stops here before the session is touched, so an invalid form never starts a
        // lookup.
        if (invalid != null) {
            focusRequest.setValue(invalid.key)
            return
        }
        session.setJoining(true)
        viewModelScope.launch {
            // runCatching turns every failure of the lookup into a value, so both outcomes are
            // handled after returning from the IO dispatcher.
            val found = runCatching { withContext(Dispatchers.IO) { MeetingService(EnvConfig.BASE_HOST).getMeeting(digits) } }
            // If the session's connecting flag is no longer true when the answer arrives, the
            // result is dropped and neither event fires.
            if (session.connecting.value != true) return@launch
            found.onSuccess {
                meeting = it
                // A locked meeting only adds a message; readyToJoin fires in either case.
                if (it.optBoolean("locked")) messageEvent.setValue(app.getString(R.string.join_message_locked))
                readyToJoin.setValue(true)
            }.onFailure {
                // A 404 from the service means no meeting has this code. Every other failure,
                // including exceptions that are not ServiceException, is reported as a connection
                // error.
                val unknown = it is ServiceException && it.status == 404
                errorEvent.setValue(ErrorInfo(app.getString(if (unknown) R.string.join_error_unknown_meeting else R.string.join_error_connection),
                    app.getString(R.string.join_error_title)))
            }
        }
    }

    fun onReadyToJoin(code: String) {
        // Without a meeting from a successful join() lookup there is nothing to join, so the call
        // does nothing.
        val meeting = meeting ?: return
        // The code is filtered to digits again because the raw field text is passed in; name,
        // email and password come from the view model's current state.
        val pending = PendingPermission(meeting.getString("hostname"), code.filter(Char::isDigit), name, email, password)
        // A secured meeting shows its dialog first. That dialog's result reaches
        // handleDialogResult as DIALOG_SECURED, which then asks for the permissions.
        if (meeting.optBoolean("secured")) {
            securedMeetingEvent.setValue(SecuredMeetingInfo(app.getString(R.string.dialog_meeting_secured_message), pending))
        } else {
            permissionRequest.setValue(pending)
        }
    }

    fun onPermissionGranted(pendingPermission: PendingPermission) {
        lobbyNavigation.setValue(pendingPermission.hostname to pendingPermission)
    }

    fun onPermissionDenied(messageRes: Int) {
        // The message gets the app name as its format argument. The ErrorInfo carries
        // DIALOG_PERMISSION and the settings string, and handleDialogResult opens the app's
        // settings page for that id.
        errorEvent.setValue(ErrorInfo(app.getString(messageRes, app.getString(R.string.app_name)), null, DIALOG_PERMISSION, R.string.settings))
    }

    fun handleDialogResult(activity: Activity?, id: String, data: Bundle) {
        when (id) {
            // The secured dialog hands the PendingPermission back under the "data" key; the cast
            // fails if the key is missing or holds another type.
            DIALOG_SECURED -> permissionRequest.setValue(data.getSerializable("data") as PendingPermission)
            DIALOG_PERMISSION -> if (activity != null) {
                // A package: URI with ACTION_APPLICATION_DETAILS_SETTINGS targets this app's own
                // system settings page; with no activity, nothing is sent.
                intentEvent.setValue(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
            }
        }
    }

    fun onConnected(code: String) {
        // Records only an analytics event, with the meeting code attached.
        ScreenTracker.trackEvent("Mobile App - Join Meeting - Connected") { it.putString("meeting_code", code) }
    }

    companion object {
        private const val CODE_LENGTH = 9
        private const val DIALOG_SECURED = "dialog_meeting_secured"
        private const val DIALOG_PERMISSION = "dialog_permission"
    }
}
