/*
 * Small listeners that link the meeting screen's views and callbacks to PagerMeetingFragment. Each
 * one holds the fragment and, when its event fires, reaches the fragment's view model or
 * options-menu state through static helpers on PagerMeetingFragment. The toolbar buttons share one
 * class and the observed events share another; a selector fixed at construction picks the branch,
 * so a new button or event needs a new branch here. Listeners that need a Context read it from the
 * fragment at call time and do nothing once the fragment is detached.
 */
package net.evvotec.anymeeting.ui.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import net.evvotec.anymeeting.domain.model.audio.AudioDevice
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper
import net.intermedia.newmeeting.R

/**
 * The meeting toolbar's buttons, by [selector]: 0 microphone, 1 lock, 2 recording, 3 active-talker mode,
 * 4 chat, 5 notes, 6 more options, 7 leave.
 */
class ToolbarClickListener(private val selector: Int, private val fragment: PagerMeetingFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The view model is looked up on every click, so the listener keeps only the fragment.
        val viewModel = PagerMeetingFragment.viewModelOf(fragment)
        // A selector outside 0 to 7 matches no branch, and the click does nothing.
        when (selector) {
            0 -> viewModel.toggleMicrophone()
            1 -> viewModel.toggleLock()
            2 -> viewModel.checkRecordingState()
            3 -> viewModel.toggleActiveTalker()
            4 -> {
                viewModel.onChatOpened()
                ScreenTracker.trackEvent("Mobile App - Meeting Chat - Open Chat from Toolbar")
                // The unread chat icon is reset before the navigation, so the toolbar already
                // shows the chat as read when the chat screen opens.
                NavigationHelper.navigate(fragment, R.id.meeting_to_meetingChatFragment, null, null, null, 14)
            }
            5 -> viewModel.openNotes()
            6 -> PagerMeetingFragment.showMoreOptionsMenu(fragment)
            7 -> viewModel.requestLeave()
        }
    }
}

/** A touch on the meeting's pages switches fullscreen; the touch goes on to the pages. */
class OverlayTouchListener(private val fragment: PagerMeetingFragment) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Only the first finger-down toggles, so one tap switches fullscreen once, however many
        // move events follow it.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) PagerMeetingFragment.viewModelOf(fragment).toggleFullscreen()
        // Returning false leaves the touch unconsumed, so the pages still scroll and still get
        // their clicks.
        return false
    }
}

/**
 * Meeting events the screen acts on, by [selector]: 0 a microphone message, 1 a camera message (string
 * resources shown as toasts), 2 the end of the meeting for the user (a message, or 0 for none), which closes the screen.
 */
class ObservedActionListener(private val selector: Int, private val fragment: PagerMeetingFragment) : (Int) -> Unit {
    override fun invoke(message: Int) {
        // A detached fragment has no context, so the event is dropped entirely, including the
        // close for selector 2.
        val context = fragment.context ?: return
        if (message != 0) NavigationHelper.showToast(context, message)
        // Selectors 0 and 1 only show their message; selector 2 also leaves the screen.
        if (selector == 2) NavigationHelper.navigateBack(fragment)
    }
}

/** Forgets the options menu once it closes, unless another one took its place. */
open class MoreOptionsDismissListener(private val fragment: PagerMeetingFragment) : PopupMenu.OnDismissListener {
    override fun onDismiss(menu: PopupMenu) {
        // The check compares by identity, so a late dismissal of an older menu cannot clear a
        // newer menu that replaced it.
        if (PagerMeetingFragment.getOptionsMenu(fragment) === menu) PagerMeetingFragment.clearOptionsMenu(fragment, menu)
    }
}

/**
 * Adds no behaviour of its own: the debug menu is cleared on dismissal by the same identity check
 * as the options menu.
 */
class DebugMenuDismissListener(fragment: PagerMeetingFragment) : MoreOptionsDismissListener(fragment)

/** Sends the call's sound to the device chosen in the audio device dialog. */
class AudioDeviceSelectListener(private val fragment: PagerMeetingFragment) : (AudioDevice) -> Unit {
    override fun invoke(device: AudioDevice) = PagerMeetingFragment.viewModelOf(fragment).selectAudioDevice(device)
}

/** The camera permission asked for turning the camera on: granted turns it on, refused tells why it is needed. */
class PermissionCallback(private val fragment: Fragment, @Suppress("UNUSED_PARAMETER") request: (Boolean) -> Unit) :
    net.evvotec.anymeeting.ui.util.PermissionCallback {
    /**
     * The cast expects a PagerMeetingFragment; any other fragment makes it throw.
     */
    override fun onPermissionGranted() = PagerMeetingFragment.viewModelOf(fragment as PagerMeetingFragment).setVideoEnabled(true)

    override fun showPermissionRationale(messageRes: Int) {
        val context = fragment.context ?: return
        // The rationale string takes the app's name as its format argument.
        NavigationHelper.showMessage(context, context.getString(messageRes, context.getString(R.string.app_name)))
    }
}
