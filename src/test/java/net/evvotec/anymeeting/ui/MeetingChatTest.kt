/*
 * Drives the in-meeting chat and meeting settings of MainActivity under Robolectric against a
 * StubServer, with other members of meeting 111222333 played by Participant over separate Janus
 * clients. setUp hands the server's port to the app and builds the activity. join fills the form
 * and waits until the meeting pager exists. tearDown leaves the session, then closes every extra
 * client collected in others and finally the server. Participant records every plugin event it
 * receives, so waitFor can check that an action in the app reached the others. Each click and each
 * wait drains the paused main looper.
 */
package net.evvotec.anymeeting.ui

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.google.android.material.slider.Slider
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.request.JanusRequest
import net.evvotec.anymeeting.stub.StubServer
import net.evvotec.anymeeting.ui.fragment.PagerMeetingFragment
import net.evvotec.anymeeting.ui.viewmodel.meeting.MeetingSettingsViewModel
import net.evvotec.anymeeting.ui.viewmodel.screens.ChatViewModel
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

/** The meeting's chat and settings, from the app's start through joining, against the stand-in meeting server. */
@RunWith(RobolectricTestRunner::class)
class MeetingChatTest {
    private val server = StubServer.start(0)
    private lateinit var activity: MainActivity
    private val nav get() = Navigation.findNavController(activity, R.id.navHostFragment)
    /**
     * Every extra client is registered here when it is created, so tearDown can close them even
     * after a failed test.
     */
    private val others = ArrayList<JanusClient>()

    @Before
    fun setUp() {
        System.setProperty("meetings.server.port", server.port.toString())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        App.instance.meetingSession.leave()
        // The extra clients are closed before the server, so none is left connected to a closed
        // server.
        others.forEach { it.close() }
        server.close()
    }

    @Test
    fun chatSendsReceivesAndMarksRead() {
        join("Alice", "alice@example.com")
        val guest = Participant("Guest")
        click(R.id.chat)
        // With no messages yet, the empty view is shown and send stays disabled.
        waitUntil { view<View>(R.id.emptyViewsGroup).visibility == View.VISIBLE }
        assertFalse(view<View>(R.id.sendButton).isEnabled)
        // Padding counts as content for enabling send, but the guest receives the text trimmed: "
        // hi all " arrives as "hi all".
        view<EditText>(R.id.chatEntryFieldEditText).setText("  hi all ")
        assertTrue(view<View>(R.id.sendButton).isEnabled)
        click(R.id.sendButton)
        guest.waitFor("chat") { it.getJSONObject("message").getString("text") == "hi all" }
        guest.request("chat", "text" to "hello")
        // The view model belongs to the fragment currently in front, which is the chat screen at
        // this point.
        val messages = ViewModelProvider(fragment())[ChatViewModel::class.java].chatMessages
        waitUntil { messages.value?.size == 2 }
        // The first of the two messages is expected to be marked handled.
        assertTrue(messages.value!![0].handled)
        assertEquals(View.GONE, view<View>(R.id.emptyViewsGroup).visibility)
        assertTrue(texts(view(R.id.messagesList)).containsAll(listOf("hello", "hi all")))
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.meetingFragment, nav.currentDestination?.id)
        // Back in the meeting, the chat button's description is the plain chat text. A message
        // that arrives while the chat is closed switches it to the unread text.
        assertEquals(activity.getString(R.string.chat), view<View>(R.id.chat).contentDescription)
        guest.request("chat", "text" to "later")
        waitUntil { view<View>(R.id.chat).contentDescription == activity.getString(R.string.chat_unread) }
    }

    @Test
    fun chatClosesWhenTheHostDisablesIt() {
        val host = Participant("Alice", "alice@example.com")
        join("Guest", "guest@example.com")
        click(R.id.chat)
        waitUntil { view<View>(R.id.progress).visibility == View.GONE }
        // When the host turns canUseChat off through settings_set, the open chat closes, returns
        // to the meeting and shows a toast.
        host.request("settings_set", "settings" to JSONObject().put("canUseChat", false))
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment }
        assertEquals(activity.getString(R.string.meeting_chat_disabled_security), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun meetingSettingsAreKeptAndTheQualityReachesTheRunningCall() {
        // The debug tools are unlocked first, because the stats overlay is read later in this
        // test.
        makeDebugSettingsAvailable()
        join("Alice", "alice@example.com")
        val guest = Participant("Guest")
        openSettings()
        assertEquals(View.VISIBLE, view<View>(R.id.muteOthers).visibility)
        click(R.id.canUseChat)
        click(R.id.meetingQualityLayout)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(activity.getString(R.string.quality_medium), view<TextView>(R.id.meetingQualityComment).text)
        click(R.id.backgroundBlur)
        val slider = view<Slider>(R.id.micVolumeSlider)
        // A press and release at 40% of the slider's width sets a volume away from both ends. It
        // is kept so it can be compared after reopening.
        val x = slider.width * 0.4f
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            slider.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, x, slider.height / 2f, 0))
        }
        val volume = slider.value.toInt()
        assertTrue(volume in 1..99)
        // the switches are disabled until the meeting's settings arrive: auto-lock's text leaves its switch then
        ViewModelProvider(fragment())[MeetingSettingsViewModel::class.java].controlsEnabled.value = false
        click(R.id.autoLockSubtitle)
        assertFalse(view<CompoundButton>(R.id.autoLock).isChecked)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // Leaving the settings screen sends them: the guest must see both canUseChat and autoLock
        // false.
        guest.waitFor("settings") { !it.getJSONObject("settings").getBoolean("canUseChat") && !it.getJSONObject("settings").getBoolean("autoLock") }
        // The camera sends Medium's 640x480 frames: 30.72 kbit each at the stand-in encoder's 0.1 bit a pixel.
        click(R.id.toggleCameraButton)
        click(R.id.debugToggleOverlay)
        var kbps = 0.0
        var fps = 0.0
        // Each round sleeps one real second so frames get encoded, and advances the looper one
        // second so the overlay refreshes. The loop ends once the frame rate reaches 12.
        waitUntil {
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Takes the outgoing video bitrate and frame rate from the overlay text. Text without
            // a match leaves the previous values in place.
            Regex("Video out: (\\d+) kbps.*?(\\d+) fps").find(view<TextView>(R.id.debugStats).text)?.destructured?.let { (k, f) ->
                kbps = k.toDouble()
                fps = f.toDouble()
            }
            fps >= 12
        }
        // kbps divided by fps is kbit per frame. With 30.72 expected and a delta of 3.0, values
        // from 27.72 to 33.72 pass.
        assertEquals(30.72, kbps / fps, 3.0)
        // Reopening the settings checks that every changed value was kept.
        openSettings()
        assertFalse(view<CompoundButton>(R.id.canUseChat).isChecked)
        assertTrue(view<CompoundButton>(R.id.backgroundBlur).isChecked)
        assertEquals(volume.toFloat(), view<Slider>(R.id.micVolumeSlider).value)
        assertEquals(activity.getString(R.string.quality_medium), view<TextView>(R.id.meetingQualityComment).text)
    }

    /** Another participant of the meeting 111222333, played through its own WebSocket to the meeting server. */
    private inner class Participant(display: String, email: String = "${display.lowercase()}@example.com") {
        /**
         * Registered in others at once, before connecting, so tearDown closes it even if the
         * joining below fails.
         */
        private val janus = JanusClient().also { others += it }
        private val events = CopyOnWriteArrayList<JSONObject>()
        private val sessionId: Long
        private val handleId: Long

        init {
            // The listener is added before connect so that no event is missed. Only messages that
            // carry plugin data are recorded.
            janus.addListener { message -> JanusClient.pluginData(message)?.let { events += it } }
            janus.connect("ws://${server.host}/janus")
            // Janus order: create gives the session id, then attach within that session gives the
            // handle id used by every request.
            sessionId = send(JanusRequest("create")).getJSONObject("data").getLong("id")
            handleId = send(JanusRequest("attach", sessionId)).getJSONObject("data").getLong("id")
            request("join", "room" to "111222333", "display" to display, "email" to email)
        }

        fun request(request: String, vararg body: Pair<String, Any>) =
            send(JanusRequest("message", sessionId, handleId, JSONObject(mapOf("request" to request, *body))))

        /**
         * Scans all recorded events, earlier ones included, so an event that arrived before the
         * call still counts.
         */
        fun waitFor(event: String, condition: (JSONObject) -> Boolean) =
            waitUntil { events.any { it.optString("event") == event && condition(it) } }

        /**
         * Blocks the test thread until the server's reply has been read as a JSONObject.
         */
        private fun send(request: JanusRequest) = runBlocking { janus.send(request, JSONObject::class.java) }
    }

    private fun join(name: String, email: String) {
        click(R.id.joinBtn)
        view<EditText>(R.id.codeEditText).setText("111222333")
        view<EditText>(R.id.nameEditText).setText(name)
        view<EditText>(R.id.emailEditText).setText(email)
        click(R.id.joinBtn)
        // Also waits for the pager, because the meeting destination can be current before its
        // views exist.
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment && activity.findViewById<View>(R.id.pager) != null }
    }

    /**
     * Five taps on the version label in the app's settings unlock the debug tools, and back then
     * returns to the main screen.
     */
    private fun makeDebugSettingsAvailable() {
        shadowOf(activity).clickMenuItem(R.id.settings_item)
        idle()
        repeat(5) { click(R.id.versionLabel) }
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    private fun openSettings() {
        click(R.id.moreOptions)
        // getOptionsMenu returns the menu that moreOptions opened, and the settings item is
        // triggered on it directly.
        PagerMeetingFragment.getOptionsMenu(fragment() as PagerMeetingFragment)!!.menu.performIdentifierAction(R.id.meetingSettings, 0)
        // muteOthers turning enabled shows that the meeting's settings have arrived.
        waitUntil { activity.findViewById<View>(R.id.muteOthers)?.isEnabled == true }
    }

    /**
     * The primary fragment of the navigation host's child manager is the screen currently in front
     * within the navigation graph.
     */
    private fun fragment() = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * Collects the text of every TextView below the given view, depth first, so list rows are
     * searched without knowing their layout.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Gives background threads and the server 10 ms at a time to progress, draining the main
     * looper after each pause, until the condition holds or 30 s of wall time have passed.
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
