/*
 * Gives the lobby screen the shared meeting session's waiting-room state without holding any state
 * of its own. Each function and property returns the session's own LiveData, so observers see the
 * session's updates directly and nothing here changes them.
 */
package net.evvotec.anymeeting.ui.viewmodel.lobby

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.common.Resource
import net.evvotec.anymeeting.data.model.chat.RoomItem

/** The waiting room of the shared meeting session: admitted, declined, lobby closed, and the host's messages. */
class LobbyLockViewModel(application: Application) : AndroidViewModel(application) {
    private val session = getApplication<App>().meetingSession

    fun isConnected(): LiveData<Boolean> = session.connected
    fun isDeclined(): LiveData<Boolean> = session.declined
    fun isQuit(): LiveData<Boolean> = session.lobbyClosed

    val waitingRoomMessage: LiveData<String> get() = session.waitingRoomMessage
    val waitingRoomItems: LiveData<List<Resource<RoomItem>>> get() = session.waitingRoomItems
}
