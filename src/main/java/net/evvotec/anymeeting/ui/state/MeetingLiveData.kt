package net.evvotec.anymeeting.ui.state

import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.common.Resource
import net.evvotec.anymeeting.ui.event.EventLiveData
import net.evvotec.anymeeting.ui.model.EmojiInfo
import net.evvotec.anymeeting.ui.model.ErrorInfo

/** Reactions to show on the meeting screen, each once. */
class EmojiLiveData : EventLiveData<EmojiInfo>()

/** Errors to show in a dialog, each once. */
class ErrorLiveData : EventLiveData<ErrorInfo>()

/** Whether the meeting screen offers to turn the video off for a low battery (false takes the offer back). */
class NavigationLiveData : EventLiveData<Boolean>()

/** Whether someone shares the screen; each change is handled once, the current state can always be read. */
class VideoStateLiveData : MutableLiveData<Resource<Boolean>>() {
    /** The current state as a new, unhandled value, so that a new pager can be built from it. */
    override fun getValue(): Resource<Boolean>? = super.getValue()?.let { Resource(it.peekContent()) }
}
