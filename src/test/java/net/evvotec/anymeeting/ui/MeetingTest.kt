/*
 * Drives the meeting screen of MainActivity under Robolectric against a StubServer: media toggles,
 * lock, recording, the more-options menu, notes, join requests, debug statistics, fullscreen and
 * emoji, screen-share pages, unmute rules, low battery and the ending dialog. Every test joins
 * through the form with join(), and other members are played by Participant, each over its own
 * Janus client, whose recorded plugin events show what the app sent. The menu, dialog and view
 * helpers reach the options menu, the latest showing AlertDialog and nested views. Each action is
 * followed by draining the paused main looper, and waitUntil polls for results that come from the
 * server.
 */
package net.evvotec.anymeeting.ui

import android.Manifest
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.request.JanusRequest
import net.evvotec.anymeeting.stub.StubServer
import net.evvotec.anymeeting.ui.fragment.PagerMeetingFragment
import net.intermedia.newmeeting.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The meeting screen from the app's start through joining, against the stand-in meeting server. */
@RunWith(RobolectricTestRunner::class)
class MeetingTest {
    private val server = StubServer.start(0)
    private lateinit var activity: MainActivity
    private val nav get() = Navigation.findNavController(activity, R.id.navHostFragment)
    /**
     * Every Participant adds itself here when it is built, so tearDown can close its client.
     */
    private val others = ArrayList<Participant>()

    @Before
    fun setUp() {
        System.setProperty("meetings.server.port", server.port.toString())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        App.instance.meetingSession.leave()
        others.forEach { it.janus.close() }
        server.close()
        // Clearing the property keeps this port from reaching tests that run later in the same
        // JVM.
        System.clearProperty("meetings.server.port")
    }

    @Test
    fun controlsChangeTheMeetingForTheOthers() {
        join("111222333", "Alice", "alice@example.com")
        val guest = Participant("111222333", "Guest")
        // The microphone starts on. Each toggle must reach the guest as a participant update and
        // come back as the button's selected state.
        waitUntil { view<View>(R.id.toggleMicrophoneButton).isSelected }
        click(R.id.toggleMicrophoneButton)
        guest.waitFor("participant_updated") { !it.getJSONObject("participant").getBoolean("audio") }
        waitUntil { !view<View>(R.id.toggleMicrophoneButton).isSelected }
        click(R.id.toggleCameraButton)
        guest.waitFor("participant_updated") { it.getJSONObject("participant").getBoolean("video") }
        waitUntil { view<View>(R.id.toggleCameraButton).isSelected }
        click(R.id.lock)
        guest.waitFor("locked") { it.getBoolean("locked") }
        // Recording asks for confirmation first. Once accepted, the guest sees it and the
        // recording animation appears.
        menu(R.id.toggleRecording)
        answer(AlertDialog.BUTTON_POSITIVE)
        guest.waitFor("recording") { it.getBoolean("recording") }
        waitUntil { view<View>(R.id.recordingAnimationView).visibility == View.VISIBLE }
        click(R.id.leaveMeeting)
        answer(AlertDialog.BUTTON_POSITIVE)
        // Leaving as host ends the meeting for the guest, and the app navigates away from the
        // meeting screen.
        guest.waitFor("meeting_ended") { true }
        waitUntil { nav.currentDestination?.id != R.id.meetingFragment }
    }

    @Test
    fun moreOptionsAndNotesDoWhatTheySay() {
        join("111222333", "Alice", "alice@example.com")
        val guest = Participant("111222333", "Guest")
        menu(R.id.muteAll)
        answer(AlertDialog.BUTTON_POSITIVE)
        guest.waitFor("mute_all") { true }
        menu(R.id.shareInfo)
        // Share info copies the meeting details to the clipboard, and they must contain the
        // meeting code.
        val clipboard = activity.getSystemService(android.content.ClipboardManager::class.java)
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("111222333"))
        menu(R.id.audioSource)
        // Two audio outputs are offered. The first is checked at the start with the speakerphone
        // on, and picking the second turns the speakerphone off.
        waitUntil { dialog()?.listView?.count == 2 }
        val audioManager = activity.getSystemService(android.media.AudioManager::class.java)
        assertEquals(0, dialog()!!.listView.checkedItemPosition)
        assertTrue(audioManager.isSpeakerphoneOn)
        dialog()!!.listView.performItemClick(null, 1, 1)
        idle()
        assertFalse(audioManager.isSpeakerphoneOn)
        menu(R.id.disableVideo)
        answer(AlertDialog.BUTTON_POSITIVE)
        // After video is disabled, the reopened menu offers enableVideo instead.
        click(R.id.moreOptions)
        val options = PagerMeetingFragment.getOptionsMenu(meetingFragment())!!.menu
        assertTrue(options.findItem(R.id.enableVideo).isVisible)
        // without the five taps on the version label, no debug tools
        assertFalse(options.findItem(R.id.debugMenu).isVisible)
        assertEquals(View.GONE, view<View>(R.id.debugOverlay).visibility)
        click(R.id.notes)
        waitUntil { dialog() != null }
        // The notes dialog must hold exactly one EditText, otherwise single() fails.
        views(dialog()!!.window!!.decorView, EditText::class.java).single().setText("Agenda")
        answer(AlertDialog.BUTTON_POSITIVE)
        // Saved notes switch the notes icon to its filled drawable.
        assertEquals(R.drawable.ic_notes_filled, shadowOf(view<ImageView>(R.id.notes).drawable).createdFromResId)
    }

    @Test
    fun hostAdmitsAndDeclinesJoinRequests() {
        join("777888999", "Alice", "alice@example.com")
        val guest = Participant("777888999", "Guest")
        // A join request from the waiting guest appears as a notification and counts one on the
        // badge of tab 1.
        waitUntil { notification(activity.getString(R.string.notification_join_request, "Guest")) != null }
        assertEquals(1, view<TabLayout>(R.id.tabs).getTabAt(1)!!.badge!!.number)
        // Tapping the notification opens tab 1, the page with the requests.
        notification(activity.getString(R.string.notification_join_request, "Guest"))!!.performClick()
        idle()
        assertEquals(1, view<ViewPager2>(R.id.pager).currentItem)
        assertEquals(2, view<TabLayout>(R.id.tabs).getTabAt(1)!!.badge!!.number)
        // Admit is a button in the pager next to the request, and the guest then receives
        // admitted.
        click(button(R.string.admit))
        guest.waitFor("admitted") { true }
        val second = Participant("777888999", "Second")
        waitUntil { notification(activity.getString(R.string.notification_join_request, "Second")) != null }
        // The decline button can appear later than the notification, so it is waited for
        // separately.
        waitUntil { buttonOrNull(R.string.decline) != null }
        click(button(R.string.decline))
        second.waitFor("declined") { true }
    }

    @Test
    fun fiveVersionTapsShowTheDebugMenuAndTheCallStatistics() {
        shadowOf(activity).clickMenuItem(R.id.settings_item)
        idle()
        // Five taps on the version label unlock the debug menu that the test then opens inside the
        // meeting.
        repeat(5) { click(R.id.versionLabel) }
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        join("111222333", "Alice", "alice@example.com")
        click(R.id.moreOptions)
        assertTrue(PagerMeetingFragment.getOptionsMenu(meetingFragment())!!.menu.findItem(R.id.debugMenu).isVisible)
        // The debug entries form a submenu, so menuItem is used without clicking moreOptions
        // again.
        menuItem(R.id.debugMenu)
        menuItem(R.id.debugVideoCodec)
        // After the video codec entry, the stats text starts with the hardware-codec line reading
        // off.
        assertTrue(view<TextView>(R.id.debugStats).text.startsWith(activity.getString(R.string.debug_hardware_codecs, "off")))
        assertEquals(View.VISIBLE, view<View>(R.id.debugOverlay).visibility)
        click(R.id.debugToggleOverlay)
        val stats = view<TextView>(R.id.debugStats)
        assertEquals(View.VISIBLE, stats.visibility)
        // Virtual seconds are advanced one at a time until the statistics include outgoing audio.
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            stats.text.contains("Audio out")
        }
    }

    @Test
    fun touchesSwitchFullscreenAndBackClosesTheEmojiPopupFirst() {
        join("111222333", "Alice", "alice@example.com")
        val guest = Participant("111222333", "Guest")
        // The first touch on the overlay hides the tabs for fullscreen, and a second touch brings
        // them back.
        view<View>(R.id.touchOverlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        idle()
        assertEquals(View.GONE, view<View>(R.id.tabsLayout).visibility)
        view<View>(R.id.touchOverlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        idle()
        assertEquals(View.VISIBLE, view<View>(R.id.tabsLayout).visibility)
        click(R.id.toggleEmojiButton)
        val popup = PagerMeetingFragment.getEmojiPopup(meetingFragment())!!
        val emojis = popup.contentView as RecyclerView
        // The popup's list is measured and laid out by hand at 600 by 100, so its first child
        // exists to be clicked.
        emojis.measure(0, 0)
        emojis.layout(0, 0, 600, 100)
        click(emojis.getChildAt(0))
        // The first emoji reaches the guest as THUMBS_UP.
        guest.waitFor("emoji") { it.getString("emoji") == "THUMBS_UP" }
        // The first back only closes the popup and opens no dialog. The second back asks the host
        // whether to leave.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(popup.isShowing)
        assertEquals(null, dialog())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(activity.getString(R.string.dialog_leave_host_message), dialogMessage())
    }

    @Test
    fun pagesFollowTheScreenShareAndTheActiveTalkerMode() {
        join("111222333", "Alice", "alice@example.com")
        val guest = Participant("111222333", "Guest")
        guest.request("screen_share", "sharing" to true)
        val pager = view<ViewPager2>(R.id.pager)
        // While the guest shares the screen, the pager has three pages and shows the first one.
        waitUntil { pager.adapter!!.itemCount == 3 && pager.currentItem == 0 }
        waitUntil { views(pager, TextView::class.java).any { it.text == activity.getString(R.string.screen_shared_by, "Guest") } }
        guest.request("screen_share", "sharing" to false)
        // Ending the share drops the pager back to two pages.
        waitUntil { pager.adapter!!.itemCount == 2 }
        click(R.id.toggleActiveTalkerMode)
        assertEquals(activity.getString(R.string.button_switch_to_grid), view<View>(R.id.toggleActiveTalkerMode).contentDescription)
    }

    @Test
    fun guestMayNotUnmuteWhenTheHostForbids() {
        val host = Participant("111222333", "Alice", "alice@example.com")
        // The host forbids unmuting before the guest joins, so the rule is already in place when
        // the guest arrives.
        host.request("settings_set", "settings" to JSONObject().put("unmuteSelf", false))
        join("111222333", "Guest", "guest@example.com")
        waitUntil { view<View>(R.id.toggleMicrophoneButton).isSelected }
        // Muting oneself still works, but unmuting is refused with a toast and the button stays
        // off.
        click(R.id.toggleMicrophoneButton)
        waitUntil { !view<View>(R.id.toggleMicrophoneButton).isSelected }
        click(R.id.toggleMicrophoneButton)
        assertEquals(activity.getString(R.string.toast_unmute_not_allowed), ShadowToast.getTextOfLatestToast())
        assertFalse(view<View>(R.id.toggleMicrophoneButton).isSelected)
    }

    @Test
    fun lowBatteryOffersToTurnTheCameraOff() {
        join("111222333", "Alice", "alice@example.com")
        click(R.id.toggleCameraButton)
        waitUntil { view<View>(R.id.toggleCameraButton).isSelected }
        // Level 10 of scale 100 is 10 percent. The sticky broadcast reaches the battery receivers
        // and leads the app to offer turning the camera off.
        activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
            .putExtra(BatteryManager.EXTRA_SCALE, 100))
        waitUntil { dialogMessage() == activity.getString(R.string.dialog_turn_off_video_message) }
        answer(AlertDialog.BUTTON_POSITIVE)
        waitUntil { !view<View>(R.id.toggleCameraButton).isSelected }
    }

    @Test
    fun meetingEndingDialogFollowsTheOthers() {
        join("111222333", "Alice", "alice@example.com")
        val guest = Participant("111222333", "Guest")
        // Any notification shows that the guest has arrived.
        waitUntil { notification() != null }
        guest.request("leave")
        // With the guest gone, Alice is alone and is warned that the meeting will end. A new
        // participant arriving closes that dialog.
        waitUntil { dialogMessage() == activity.getString(R.string.dialog_meeting_ending_message_alone) }
        Participant("111222333", "Second")
        waitUntil { dialogMessage() == null }
    }

    /** Another participant of the meeting, played through its own WebSocket to the meeting server. */
    private inner class Participant(room: String, display: String, email: String = "${display.lowercase()}@example.com") {
        /**
         * Not private, so tearDown can close each client.
         */
        val janus = JanusClient()
        private val events = CopyOnWriteArrayList<JSONObject>()
        private val sessionId: Long
        private val handleId: Long

        init {
            // Registers itself before connecting, so a failure while joining still leaves the
            // client in tearDown's list.
            others += this
            // The listener is added before connect so that no plugin event is missed.
            janus.addListener { message -> JanusClient.pluginData(message)?.let { events += it } }
            janus.connect("ws://${server.host}/janus")
            // Janus order: create gives the session id, and attach within that session gives the
            // handle id used by every request.
            sessionId = id(send(JanusRequest("create")))
            handleId = id(send(JanusRequest("attach", sessionId)))
            request("join", "room" to room, "display" to display, "email" to email)
        }

        fun request(request: String, vararg body: Pair<String, Any>) =
            send(JanusRequest("message", sessionId, handleId, JSONObject(mapOf("request" to request, *body))))

        /**
         * Scans every recorded event, earlier ones included, so an event that arrived before the
         * call still counts.
         */
        fun waitFor(event: String, condition: (JSONObject) -> Boolean) =
            waitUntil { events.any { it.optString("event") == event && condition(it) } }

        private fun send(request: JanusRequest) = runBlocking { janus.send(request, JSONObject::class.java) }
        private fun id(reply: JSONObject) = reply.getJSONObject("data").getLong("id")
    }

    private fun join(code: String, name: String, email: String) {
        click(R.id.joinBtn)
        view<EditText>(R.id.codeEditText).setText(code)
        view<EditText>(R.id.nameEditText).setText(name)
        view<EditText>(R.id.emailEditText).setText(email)
        click(R.id.joinBtn)
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment && activity.findViewById<View>(R.id.pager) != null }
    }

    /**
     * Opens more options first, because the options menu exists only after that click.
     */
    private fun menu(itemId: Int) {
        click(R.id.moreOptions)
        menuItem(itemId)
    }

    private fun menuItem(itemId: Int) {
        // !! fails the test if the fragment in front has no options menu open.
        val menu = PagerMeetingFragment.getOptionsMenu(meetingFragment())!!
        menu.menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /**
     * The primary fragment inside the navigation host is the meeting screen. The cast fails if
     * another screen is in front.
     */
    private fun meetingFragment() =
        activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as PagerMeetingFragment

    /**
     * Waits for a showing dialog, because dialogs after server replies appear late.
     */
    private fun answer(button: Int) {
        waitUntil { dialog() != null }
        dialog()!!.getButton(button).performClick()
        idle()
    }

    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
    private fun dialogMessage() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    /**
     * The last notification with the given text, or the last of all when text is null. Every child
     * of the container is cast to TextView.
     */
    private fun notification(text: String? = null) = view<android.view.ViewGroup>(R.id.notificationsContainer).let { box ->
        (0 until box.childCount).map { box.getChildAt(it) as TextView }.lastOrNull { text == null || it.text == text }
    }

    /**
     * Only buttons that are actually on screen count, so a button on a page that is not shown is
     * skipped.
     */
    private fun buttonOrNull(textRes: Int) = views(view(R.id.pager), Button::class.java).firstOrNull {
        it.text == activity.getString(textRes) && it.isShown
    }

    private fun button(textRes: Int) = buttonOrNull(textRes)!!

    /**
     * Walks the view tree depth first and returns every view of the given type, including the
     * starting view itself.
     */
    private fun <T> views(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view))
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }

    private fun click(id: Int) = click(view<View>(id))

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Gives background threads and the server 10 ms at a time to progress, draining the main
     * looper after each pause, until the condition holds. It stops with "timed out" after 30 s of
     * wall time.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }
}
