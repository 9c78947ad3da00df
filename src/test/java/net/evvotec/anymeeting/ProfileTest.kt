/*
 * Drives MainActivity under Robolectric against a fresh StubServer per test and checks the profile
 * screen: starting and joining the own meeting, copying and sharing its info, the phone link,
 * sign-out, a refused token, an unreachable service, refused permissions and the companion-app
 * prompt. Each test either signs in through the UI or seeds the account with signIn before
 * launching. Work that finishes on other threads is awaited with until, which idles the main
 * looper between checks, and view lookups idle it first as well.
 */
package net.evvotec.anymeeting

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import mapper.TokenMapper
import net.evvotec.anymeeting.data.datasource.remote.MeetingService
import net.evvotec.anymeeting.stub.StubServer
import net.evvotec.anymeeting.ui.MainActivity
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker
import net.intermedia.newmeeting.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The profile: the own meeting, meeting info, phone, analytics, log-out on a refused token, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private lateinit var server: StubServer
    private val meetingPermissions = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

    @Before
    fun startServer() {
        server = StubServer.start(0)
        // Set before launch so that the app's service calls go to this test's server.
        System.setProperty("meetings.server.port", server.port.toString())
    }

    @After
    fun stopServer() {
        server.close()
        // A test may turn analytics off; turning them back on keeps that choice from reaching the
        // next test.
        ScreenTracker.setAnalyticsEnabled(true)
    }

    private fun launch(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    /** Signs in as the app does: the service's token and the account kept by AccountRepository. */
    private fun signIn(email: String, password: String) = App.instance.accountRepository.run {
        // The token comes from a real login call to the server, so only accounts the server
        // accepts can be seeded; the token is saved before the account is created.
        saveToken(TokenMapper().map(MeetingService(server.host).login(email, password)))
        createAccount(email)
    }

    private fun navHost(a: FragmentActivity) = a.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    private fun destination(a: FragmentActivity) = navHost(a).navController.currentDestination!!.id
    /**
     * Idles before the lookup so that views added by pending navigation or posted updates are
     * already in place.
     */
    private fun <T : View> FragmentActivity.view(id: Int): T = ShadowLooper.idleMainLooper().let { findViewById(id) }
    private fun text(a: FragmentActivity, id: Int) = a.view<TextView>(id).text.toString()

    private fun until(done: () -> Boolean) {
        // Up to 500 rounds of idle, check and a 10 ms sleep, so roughly five seconds plus the idle
        // time before the test fails; the check runs after each idle so main-thread callbacks of
        // background work are seen.
        repeat(500) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(10) }
        fail("timed out")
    }

    @Test
    fun startMeetingFromTheStartScreenThenShowAndShareTheProfile() {
        // With both permissions granted no permission request interrupts the start-meeting flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*meetingPermissions)
        val a = launch()
        a.view<View>(R.id.startBtn).performClick()
        a.view<EditText>(R.id.emailEditText).setText("alice@example.com")
        a.view<View>(R.id.buttonNext).performClick()
        // The password field appears only after the e-mail step answers, so the test waits for it
        // instead of typing at once.
        until { a.view<View>(R.id.passwordLayout).isShown }
        a.view<EditText>(R.id.passwordEditText).setText("alice-pass")
        a.view<View>(R.id.buttonNext).performClick()
        // the login's start-meeting argument starts the own meeting once, and the meeting screen opens
        until { destination(a) == R.id.meetingFragment }
        // Asked of the server directly, so this proves the login flow really started the meeting
        // and did not only open the screen.
        assertTrue(MeetingService(server.host).getMeeting("111222333").getBoolean("running"))
        until { App.instance.meetingSession.joined != null }
        assertTrue(App.instance.meetingSession.joined!!.getBoolean("host"))
        // Waiting for the lock control to be enabled lets the meeting screen finish setting up
        // before it is popped, so the back navigation lands on the profile.
        until { a.view<View>(R.id.lock).isEnabled }
        navHost(a).navController.popBackStack()
        until { text(a, R.id.name) == "Alice Example" }
        assertEquals(R.id.mainContentFragment, destination(a))
        // The meeting URL is built from the server's host plus the meeting id, so it changes with
        // the port the test server got.
        assertEquals("http://${server.host}/j/111222333", text(a, R.id.meetingUrl))

        a.view<View>(R.id.copyIcon).performClick()
        ShadowLooper.idleMainLooper()
        // The copied text has three lines: the invitation with the profile name, the online link
        // and the phone number.
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertEquals("Alice Example invites you to a meeting.\nJoin online: http://${server.host}/j/111222333\n" +
            "Join by phone: +1 555 0100", clip)
        assertEquals("Meeting info copied", ShadowToast.getTextOfLatestToast())
        a.view<View>(R.id.shareIcon).performClick()
        ShadowLooper.idleMainLooper()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share chooser wraps an intent that carries exactly the copied text, so copy and
        // share stay in step.
        assertEquals(clip, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        a.view<View>(R.id.phone).performClick()
        // Tapping the number starts an activity whose data holds the number as its scheme-specific
        // part.
        assertEquals("+1 555 0100", shadowOf(a).nextStartedActivity.data!!.schemeSpecificPart)
        a.view<View>(R.id.joinMeeting).performClick()
        assertEquals(R.id.joinMeetingFragment, destination(a))
    }

    @Test
    fun runningMeetingAndPhoneWithoutNumber() {
        signIn("bob@example.com", "bob-pass")
        // The meeting is started on the server before launch, so the profile loads it already
        // running.
        MeetingService(server.host).startMeeting(App.instance.accountRepository.getToken()!!.accessToken)
        val a = launch()
        until { text(a, R.id.name) == "Bob Example" }
        assertEquals("Enter meeting", text(a, R.id.startMeetingTitle))
        assertEquals("Your meeting is in progress", text(a, R.id.startMeetingComment))
        assertEquals("No phone number", text(a, R.id.phone))
        // Without a number the phone row has no click listener, so tapping it starts nothing.
        assertFalse(a.view<View>(R.id.phone).hasOnClickListeners())
    }

    @Test
    fun signOutFromTheProfilesSettingsAfterConfirmation() {
        signIn("alice@example.com", "alice-pass")
        val a = launch()
        assertTrue(shadowOf(a).clickMenuItem(R.id.settings_item))
        // Opens the confirmation from the sign-out label and presses one of its buttons; idling
        // after each click lets the dialog appear and its result apply.
        fun signOut(button: Int) {
            a.view<View>(R.id.signOutLabel).performClick()
            ShadowLooper.idleMainLooper()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            ShadowLooper.idleMainLooper()
        }
        // Cancelling must leave both the screen and the account untouched.
        signOut(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(R.id.settingsFragment, destination(a))
        signOut(DialogInterface.BUTTON_POSITIVE)
        assertEquals(R.id.startFragment, destination(a))
        assertNull(App.instance.accountRepository.getCurrentAccount())
        // A fresh launch also starts on the start screen, which shows the sign-out was kept and is
        // not only a navigation step.
        assertEquals(R.id.startFragment, destination(launch()))
    }

    @Test
    fun refusedTokenLogsOutToTheStartScreen() {
        signIn("alice@example.com", "alice-pass")
        // The account stays stored locally, but every token the server issued is now refused on
        // the next call.
        server.revokeTokens()
        val a = launch()
        until { destination(a) == R.id.startFragment }
        assertTrue(a.view<View>(R.id.startBtn).isShown)
        assertNull(App.instance.accountRepository.getCurrentAccount())
    }

    @Test
    fun serviceDownShowsTheToast() {
        signIn("alice@example.com", "alice-pass")
        // Closing the server before launch makes the profile request fail, which must end in the
        // toast rather than a log-out.
        server.close()
        launch()
        until { ShadowToast.getTextOfLatestToast() == "No connection to the profile service" }
    }

    @Test
    fun refusedPermissionShowsTheRationaleWithTheSettingsButton() {
        signIn("alice@example.com", "alice-pass")
        val a = launch()
        a.view<View>(R.id.startMeeting).performClick()
        // Discards whatever the click started, so the only activity checked later is the one from
        // the dialog.
        shadowOf(a).clearNextStartedActivities()
        // The request result is delivered by hand with both permissions denied, in the order of
        // meetingPermissions.
        a.onRequestPermissionsResult(301, meetingPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Meetings needs the microphone and the camera for meetings. Allow them in the app settings.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(a).nextStartedActivity.action)
        // A refused permission must keep the meeting from starting on the server.
        assertFalse(MeetingService(server.host).getMeeting("111222333").getBoolean("running"))
    }

    @Test
    fun mcuMeetingOffersTheCompanionAppFromItsStorePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*meetingPermissions)
        signIn("dana@example.com", "dana-pass")
        val a = launch()
        until { text(a, R.id.name) == "Dana Example" }
        a.view<View>(R.id.startMeeting).performClick()
        // The prompt is a DialogFragment in the nav host's child manager under the tag
        // MessageDialog, so the test waits until it is added there.
        until { navHost(a).childFragmentManager.findFragmentByTag("MessageDialog") != null }
        val dialog = (navHost(a).childFragmentManager.findFragmentByTag("MessageDialog") as DialogFragment).dialog as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The positive button opens a store details link, and the app stays on the main content
        // screen behind it.
        assertTrue(shadowOf(a).nextStartedActivity.dataString!!.startsWith("market://details?id="))
        assertEquals(R.id.mainContentFragment, destination(a))
    }
}
