/*
 * Passes the lobby screen's state and actions straight to the app-wide meeting session. The three
 * getters return the session's own LiveData and the functions forward their calls, so the
 * connection lives in the session rather than in this view model, and every screen that uses it
 * sees the same state.
 */
package net.evvotec.anymeeting.ui.viewmodel.lobby

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.ui.model.PendingPermission

/** A screen's view of joining a meeting through the shared meeting session ([App.meetingSession]). */
class LobbyViewModel(application: Application) : AndroidViewModel(application) {
    private val session = getApplication<App>().meetingSession

    val connecting: LiveData<Boolean> get() = session.connecting
    val connected: LiveData<Boolean> get() = session.connected
    val waiting: LiveData<Boolean> get() = session.waiting

    fun setJoining(joining: Boolean) = session.setJoining(joining)

    fun connect(hostname: String, loginData: PendingPermission) = session.connect(hostname, loginData)

    /** Joins the meeting of [pendingPermission], whose microphone and camera permission was given. */
    fun setPendingPermission(pendingPermission: PendingPermission) = connect(pendingPermission.hostname, pendingPermission)
}
