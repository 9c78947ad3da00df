package net.evvotec.anymeeting.ui

import android.Manifest
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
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
    private val others = ArrayList<Participant>()

    @Before
    fun setUp() {
        System.setProperty("anymeeting.server.port", server.port.toString())
        org.robolectric.shadows.ShadowLog.stream = System.out // TEMP
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // TEMP
        controller.get().supportFragmentManager.fragmentFactory = object : androidx.fragment.app.FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String) =
                try { super.instantiate(classLoader, className) } catch (e: androidx.fragment.app.Fragment.InstantiationException) { androidx.fragment.app.Fragment() }
        }
        activity = controller.setup().get()
    }

    @After
    fun tearDown() {
        App.instance.meetingSession.leave()
        others.forEach { it.janus.close() }
        server.close()
    }

    @Test
    fun controlsChangeTheMeetingForTheOthers() {
        join("111222333", "Alice", "alice@example.com")
        val guest = Participant("111222333", "Guest")
        waitUntil { view<View>(R.id.toggleMicrophoneButton).isSelected }
        click(R.id.toggleMicrophoneButton)
        guest.waitFor("participant_updated") { !it.getJSONObject("participant").getBoolean("audio") }
        waitUntil { !view<View>(R.id.toggleMicrophoneButton).isSelected }
        click(R.id.toggleCameraButton)
        guest.waitFor("participant_updated") { it.getJSONObject("participant").getBoolean("video") }
        waitUntil { view<View>(R.id.toggleCameraButton).isSelected }
        click(R.id.lock)
        guest.waitFor("locked") { it.getBoolean("locked") }
        menu(R.id.toggleRecording)
        answer(AlertDialog.BUTTON_POSITIVE)
        guest.waitFor("recording") { it.getBoolean("recording") }
        waitUntil { view<View>(R.id.recordingAnimationView).visibility == View.VISIBLE }
        click(R.id.leaveMeeting)
        answer(AlertDialog.BUTTON_POSITIVE)
        guest.waitFor("meeting_ended") { true }
        waitUntil { nav.currentDestination?.id != R.id.meetingFragment }
    }

    @Test
    fun hostAdmitsAndDeclinesJoinRequests() {
        join("777888999", "Alice", "alice@example.com")
        val guest = Participant("777888999", "Guest")
        waitUntil { notification()?.text == activity.getString(R.string.notification_join_request, "Guest") }
        notification()!!.performClick()
        idle()
        assertEquals(2, view<com.google.android.material.tabs.TabLayout>(R.id.tabs).selectedTabPosition + 1)
        click(button(R.string.admit))
        guest.waitFor("admitted") { true }
        val second = Participant("777888999", "Second")
        waitUntil { buttonOrNull(R.string.decline) != null }
        click(button(R.string.decline))
        second.waitFor("declined") { true }
    }

    @Test
    fun debugOverlayShowsTheCallStatistics() {
        join("111222333", "Alice", "alice@example.com")
        Participant("111222333", "Guest")
        click(R.id.debugToggleOverlay)
        val stats = view<TextView>(R.id.debugStats)
        assertEquals(View.VISIBLE, stats.visibility)
        waitUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            stats.text.contains("Audio out")
        }
    }

    @Test
    fun guestMayNotUnmuteWhenTheHostForbids() {
        val host = Participant("111222333", "Alice", "alice@example.com")
        host.request("settings_set", "settings" to JSONObject().put("unmuteSelf", false))
        join("111222333", "Guest", "guest@example.com")
        waitUntil { view<View>(R.id.toggleMicrophoneButton).isSelected }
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
        waitUntil { notification() != null }
        guest.request("leave")
        waitUntil { dialogMessage() == activity.getString(R.string.dialog_meeting_ending_message_alone) }
        Participant("111222333", "Second")
        waitUntil { dialogMessage() == null }
    }

    /** Another participant of the meeting, played through its own WebSocket to the meeting server. */
    private inner class Participant(room: String, display: String, email: String = "${display.lowercase()}@example.com") {
        val janus = JanusClient()
        private val events = CopyOnWriteArrayList<JSONObject>()
        private val sessionId: Long
        private val handleId: Long

        init {
            others += this
            janus.addListener { message -> JanusClient.pluginData(message)?.let { events += it } }
            janus.connect("ws://${server.host}/janus")
            sessionId = id(send(JanusRequest("create")))
            handleId = id(send(JanusRequest("attach", sessionId)))
            request("join", "room" to room, "display" to display, "email" to email)
        }

        fun request(request: String, vararg body: Pair<String, Any>) =
            send(JanusRequest("message", sessionId, handleId, JSONObject(mapOf("request" to request, *body))))

        fun waitFor(event: String, condition: (JSONObject) -> Boolean) =
            waitUntil { events.any { it.optString("event") == event && condition(it) } }

        private fun send(request: JanusRequest) = runBlocking { janus.send(request, JSONObject::class.java) }
        private fun id(reply: JSONObject) = reply.getJSONObject("data").getLong("id")
    }

    private fun join(code: String, name: String, email: String) {
        // TEMP until join merges
        App.instance.meetingSession.connect(server.host, net.evvotec.anymeeting.ui.model.PendingPermission(server.host, code, name, email))
        waitUntil { App.instance.meetingSession.joined != null }
        nav.navigate(R.id.meetingFragment)
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment && activity.findViewById<View>(R.id.pager) != null }
    }

    private fun menu(itemId: Int) {
        click(R.id.moreOptions)
        val fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment
        val menu = PagerMeetingFragment.getOptionsMenu(fragment as PagerMeetingFragment)!!
        menu.menu.performIdentifierAction(itemId, 0)
        idle()
    }

    private fun answer(button: Int) {
        waitUntil { dialog() != null }
        dialog()!!.getButton(button).performClick()
        idle()
    }

    private fun dialog() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
    private fun dialogMessage() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    private fun notification() = activity.findViewById<View>(R.id.notificationsContainer)
        .findViewById<TextView>(R.id.notification_content)

    private fun buttonOrNull(textRes: Int): Button? = buttons(activity.findViewById(R.id.pager)).firstOrNull {
        it.text == activity.getString(textRes) && it.isShown
    }

    private fun button(textRes: Int) = buttonOrNull(textRes)!!

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun click(id: Int) = click(view<View>(id))

    private fun click(view: View) {
        view.performClick()
        idle()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }
}
