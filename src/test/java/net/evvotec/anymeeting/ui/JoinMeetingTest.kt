/*
 * Drives the join-meeting screen of MainActivity under Robolectric against a StubServer, covering
 * code formatting and field checks, cancelling, the waiting room, unknown codes, meeting links
 * with passwords, rejoining after an own meeting and the keep-alive time-out. setUp hands the
 * server's port to the app through a system property and builds a fresh activity, and tearDown
 * leaves the shared meeting session before closing the server. The main looper is paused, so every
 * click is followed by idle(), and steps that wait on the server go through waitUntil, which
 * alternates real sleeps with draining the looper. The inner Host class joins the same server over
 * its own Janus client to play the other side.
 */
package net.evvotec.anymeeting.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.navigation.Navigation
import com.google.android.material.textfield.TextInputLayout
import java.time.Duration
import kotlinx.coroutines.runBlocking
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.janus.client.JanusClient
import net.evvotec.anymeeting.janus.data.request.JanusRequest
import net.evvotec.anymeeting.stub.StubServer
import net.intermedia.newmeeting.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class JoinMeetingTest {
    /**
     * Started with 0. The port the server reports is what setUp passes to the app, so each test
     * instance talks only to its own server.
     */
    private val server = StubServer.start(0)
    private lateinit var activity: MainActivity
    /**
     * Looked up on every use, because open() can replace activity with one started from a link,
     * and a cached controller would point at the old one.
     */
    private val nav get() = Navigation.findNavController(activity, R.id.navHostFragment)
    /**
     * The meeting session lives on the application object and outlasts the activity, which is why
     * tearDown leaves it explicitly.
     */
    private val session get() = App.instance.meetingSession

    @Before
    fun setUp() {
        // Set before the activity is built, so everything the activity starts already sees this
        // test's port.
        System.setProperty("meetings.server.port", server.port.toString())
        // Granting microphone and camera up front keeps permission prompts out of every join flow
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        // setup() takes the activity through create, start and resume, so its navigation host
        // exists before the first click.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        // Leaves while the server still runs, so leaving can still reach it, and only then closes
        // the server.
        session.leave()
        server.close()
    }

    @Test
    fun joinOpensMeetingAndCancelStopsJoining() {
        open()
        fill("111222333")
        // Nine digits are shown grouped by three with dashes: 111222333 becomes 111-222-333.
        assertEquals("111-222-333", text(R.id.codeEditText))
        click(R.id.joinBtn)
        assertEquals(View.VISIBLE, view<View>(R.id.cancelBtn).visibility)
        click(R.id.cancelBtn)
        // The real sleep gives the background join work time to see the cancel before the looper
        // is drained; after that the form must be usable again.
        Thread.sleep(300)
        idle()
        assertEquals(R.id.joinMeetingFragment, nav.currentDestination?.id)
        assertEquals(View.VISIBLE, view<View>(R.id.joinBtn).visibility)
        click(R.id.joinBtn)
        // The second attempt goes all the way into the meeting, and a participantId above zero
        // shows the server assigned one.
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment }
        assertTrue(session.participantId > 0)
    }

    @Test
    fun waitingRoomFollowsTheHost() {
        val host = Host()
        open()
        fill("777888999")
        click(R.id.joinBtn)
        // Code 777888999 leads into the waiting room instead of straight into the meeting.
        waitUntil { nav.currentDestination?.id == R.id.lobbyLockFragment }
        host.request("waiting_message", "text" to "One moment please")
        waitUntil { text(R.id.messageText) == "One moment please" }
        // The host's message is also kept as the single waiting-room item, which is expected to be
        // marked handled once it is shown.
        assertTrue(session.waitingRoomItems.value!!.single().handled)
        host.request("decline", "id" to session.participantId)
        waitUntil { text(R.id.titleText) == activity.getString(R.string.join_request_declined_title) }
        // Navigating up from the declined screen returns to the form, so the same guest can ask
        // again.
        activity.onSupportNavigateUp()
        idle()
        click(R.id.joinBtn)
        waitUntil { nav.currentDestination?.id == R.id.lobbyLockFragment }
        // Closing the lobby sends the waiting guest back to the join form.
        host.request("close_lobby")
        waitUntil { nav.currentDestination?.id == R.id.joinMeetingFragment }
        click(R.id.joinBtn)
        // Also waits for the participant id, because admit names the guest by that id.
        waitUntil { nav.currentDestination?.id == R.id.lobbyLockFragment && session.participantId > 0 }
        host.request("admit", "id" to session.participantId)
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment }
    }

    @Test
    fun fieldErrorsFocusTheField() {
        open()
        // Five digits, an empty name and an email without a domain give three errors at once, and
        // focus goes to the first one, the code field.
        fill("12345", name = "", email = "guest")
        click(R.id.joinBtn)
        assertEquals(activity.getString(R.string.join_error_code_invalid), error(R.id.codeLayout))
        assertEquals(activity.getString(R.string.join_error_name_empty), error(R.id.nameLayout))
        assertEquals(activity.getString(R.string.join_error_email_invalid), error(R.id.emailLayout))
        assertTrue(view<View>(R.id.codeEditText).isFocused)
        fill("123456789", name = "Guest", email = "guest")
        val code = view<EditText>(R.id.codeEditText)
        assertEquals(EditorInfo.IME_ACTION_DONE, code.imeOptions)
        // Done on the code field submits again. The code is now valid, so only the email error
        // remains, focus moves to that field and join stays available.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals(null, error(R.id.codeLayout))
        assertEquals(activity.getString(R.string.join_error_email_invalid), error(R.id.emailLayout))
        assertTrue(view<View>(R.id.emailEditText).isFocused)
        assertEquals(View.VISIBLE, view<View>(R.id.joinBtn).visibility)
    }

    @Test
    fun unknownCodeShowsErrorAndResetsForm() {
        open()
        fill("999999999")
        click(R.id.joinBtn)
        // The server does not know 999999999. The refusal arrives as a dialog, and the form is
        // then usable again.
        waitUntil { dialogMessage() == activity.getString(R.string.join_error_unknown_meeting) }
        assertEquals(View.VISIBLE, view<View>(R.id.joinBtn).visibility)
    }

    @Test
    fun joinAfterTheOwnMeetingOpensTheForm() {
        // Starts an own meeting by signing in as alice, email first and then password, each step
        // confirmed with buttonNext.
        click(R.id.startBtn)
        view<EditText>(R.id.emailEditText).setText("alice@example.com")
        click(R.id.buttonNext)
        waitUntil { view<View>(R.id.passwordLayout).isShown }
        view<EditText>(R.id.passwordEditText).setText("alice-pass")
        click(R.id.buttonNext)
        // The lock control turning enabled is the sign that the own meeting is fully running and
        // can be left.
        waitUntil { session.joined != null && activity.findViewById<View>(R.id.lock)?.isEnabled == true }
        click(R.id.leaveMeeting)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the leave dialog returns to the main screen.
        waitUntil { nav.currentDestination?.id == R.id.mainContentFragment }
        // From the main screen the form is opened through the joinMeeting entry, not the default
        // joinBtn.
        open(R.id.joinMeeting)
        assertEquals(View.VISIBLE, view<View>(R.id.joinBtn).visibility)
        fill("111222333")
        click(R.id.joinBtn)
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment }
    }

    @Test
    fun meetingLinkWithItsPasswordJoinsTheSecuredMeeting() {
        // The link's path fills the code field. fill(null) keeps that code and sets only name and
        // email.
        open(link = "/j/444555666?meeting_password=secret")
        assertEquals("444555666", text(R.id.codeEditText))
        fill(null)
        click(R.id.joinBtn)
        // The meeting asks for confirmation as a secured meeting. After the dialog is accepted,
        // the password carried by the link lets the guest in.
        waitUntil { dialogMessage() == activity.getString(R.string.dialog_meeting_secured_message) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment }
    }

    @Test
    fun wrongPasswordOfSecuredMeetingIsRefused() {
        open(link = "/j/444555666?meeting_password=wrong")
        fill(null)
        click(R.id.joinBtn)
        waitUntil { dialogMessage() == activity.getString(R.string.dialog_meeting_secured_message) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // With the wrong password from the link, the refusal comes as a second dialog and the app
        // stays on the form.
        waitUntil { dialogMessage() == activity.getString(R.string.join_error_wrong_password) }
        assertEquals(R.id.joinMeetingFragment, nav.currentDestination?.id)
        assertEquals(View.VISIBLE, view<View>(R.id.joinBtn).visibility)
    }

    @Test
    fun keepAliveTimeOutEndsTheSession() {
        open()
        fill("111222333")
        click(R.id.joinBtn)
        waitUntil { nav.currentDestination?.id == R.id.meetingFragment }
        // While in the meeting the session lifecycle is RESUMED. After the time-out it drops to
        // CREATED.
        assertEquals(Lifecycle.State.RESUMED, session.lifecycle.currentState)
        // The server stalls (its lock held): the keep-alive after 29 s gets no answer within the 10 s time-out.
        synchronized(server) {
            // Advances the main looper's clock: 29 s brings the keep-alive due, and 10 s more
            // reaches its time-out, 39 s in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        }
        assertEquals(Lifecycle.State.CREATED, session.lifecycle.currentState)
        // Going back after the session has ended shows the time-out error as a dialog.
        activity.onBackPressed()
        idle()
        assertEquals(activity.getString(R.string.join_error_timeout), dialogMessage())
    }

    /** The host of the locked meeting, played through the meeting server's messages. */
    private inner class Host {
        /**
         * A separate client from the app's, so the server sees two participants.
         */
        private val janus = JanusClient()
        private val sessionId: Long
        private val handleId: Long

        init {
            janus.connect("ws://${server.host}/janus")
            // Janus order: create returns a session id, attach within that session returns a
            // handle id, and every later message carries both.
            sessionId = id(send(JanusRequest("create")))
            handleId = id(send(JanusRequest("attach", sessionId)))
            // Joins room 777888999 under the name and email that the test uses for the host.
            request("join", "room" to "777888999", "display" to "Alice", "email" to "alice@example.com")
        }

        /**
         * The body is the request name plus the given pairs, so request("decline", "id" to 5)
         * sends {"request": "decline", "id": 5}.
         */
        fun request(request: String, vararg body: Pair<String, Any>) =
            send(JanusRequest("message", sessionId, handleId, JSONObject(mapOf("request" to request, *body))))

        /**
         * runBlocking holds the test thread until the server's reply has been read as a
         * JSONObject.
         */
        private fun send(request: JanusRequest) = runBlocking { janus.send(request, JSONObject::class.java) }
        /**
         * Both the create and the attach replies carry the new id under data.id.
         */
        private fun id(reply: JSONObject) = reply.getJSONObject("data").getLong("id")
    }

    /** Join meeting on the shown screen, or MainActivity started as the app for a meeting link on the server. */
    private fun open(button: Int = R.id.joinBtn, link: String? = null) {
        if (link == null) click(button) else {
            // setPackage limits resolution to this app. The activity it registers for the link is
            // then built with that same intent, as a link would launch it.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl + link)).setPackage(activity.packageName)
            // !! fails the test at once if no activity of the app accepts the link.
            val target = activity.packageManager.resolveActivity(intent, 0)!!.activityInfo
            activity = Robolectric.buildActivity(MainActivity::class.java, intent.setClassName(target.packageName, target.name)).setup().get()
        }
        idle()
        // Both ways of opening must end on the join form.
        assertEquals(R.id.joinMeetingFragment, nav.currentDestination?.id)
    }

    private fun fill(code: String?, name: String = "Guest", email: String = "guest@example.com") {
        // A null code leaves the field untouched, for example the code a link already filled in.
        code?.let { view<EditText>(R.id.codeEditText).setText(it) }
        view<EditText>(R.id.nameEditText).setText(name)
        view<EditText>(R.id.emailEditText).setText(email)
    }

    private fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * Null when the layout shows no error.
     */
    private fun error(id: Int) = view<TextInputLayout>(id).error?.toString()
    /**
     * Only a dialog that is still showing counts, so an earlier, dismissed dialog yields null.
     */
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Runs every task already due on the paused main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls for up to 30 s of wall time. Every 10 ms it sleeps so background threads and the
     * server can progress, then drains the main looper so their posted results reach the views.
     * check throws "timed out" once the deadline passes.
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
