/*
 * Launches MainActivity under Robolectric without signing in and walks the settings screens: their
 * navigation, advanced switches, bandwidth choices, the debug screen unlocked by version taps,
 * environment switching and feedback mail. Every openSettings builds a new activity, so a value
 * seen after calling it again was kept in storage, not in a live view. The controller of the
 * latest launch is kept for saving instance state. Checks read the navigation destination, view
 * texts, the latest dialog and the intents the activity started.
 */
package net.evvotec.anymeeting

import android.app.AlarmManager
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.anymeeting.ui.MainActivity
import net.intermedia.newmeeting.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Replaced by each openSettings, so it always belongs to the latest launch.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    private fun idle() = ShadowLooper.idleMainLooper()

    /** Starts the app and opens Settings from the start screen's menu. */
    private fun openSettings() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        idle()
        // The settings entry sits in the start screen's options menu, so this works only while
        // that screen is shown.
        shadowOf(activity).clickMenuItem(R.id.settings_item)
        idle()
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun destination() = Navigation.findNavController(activity, R.id.navHostFragment).currentDestination!!.id

    private fun back() {
        activity.onBackPressed()
        idle()
    }

    private fun openDebugSettings() {
        openSettings()
        // Five taps unlock the debug entry, which is then reached through the advanced screen.
        repeat(5) { click(R.id.versionLabel) }
        click(R.id.advancedSettings)
        click(R.id.debugSettings)
    }

    @Test
    fun settingsOpenTheirScreensAndTheHelpLink() {
        openSettings()
        // The label shows the versionName read from the package manager, so the test does not
        // depend on a fixed version.
        assertEquals("Version " + activity.packageManager.getPackageInfo(activity.packageName, 0).versionName, text(R.id.versionLabel))
        click(R.id.advancedSettings)
        assertEquals(R.id.advancedSettingsFragment, destination())
        back()
        click(R.id.bandwidthSettings)
        assertEquals(R.id.bandwidthSettingsFragment, destination())
        back()
        click(R.id.sendReportLabel)
        assertEquals(R.id.sendFeedbackFragment, destination())
        back()
        click(R.id.help)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://kb.example/Article/44147", intent.dataString)
    }

    @Test
    fun signOutIsHiddenWhenLoggedOut() {
        openSettings()
        assertFalse(activity.findViewById<View>(R.id.signOutLabel).isShown)
    }

    @Test
    fun advancedSwitchesAreKeptAcrossRestarts() {
        openSettings()
        click(R.id.advancedSettings)
        // The debug entry stays hidden until the version label has been tapped five times.
        assertFalse(activity.findViewById<View>(R.id.debugSettings).isShown)
        val dscp = activity.findViewById<Switch>(R.id.dscp)
        assertFalse(dscp.isChecked)
        click(R.id.dscp)
        // This click turns the echo canceller off, since after the restart it reads unchecked.
        click(R.id.hardwareEchoCanceler)
        openSettings()
        click(R.id.advancedSettings)
        assertTrue(activity.findViewById<Switch>(R.id.dscp).isChecked)
        assertFalse(activity.findViewById<Switch>(R.id.iceTransports).isChecked)
        // The untouched switch stays off, so only the tapped switches changed in storage.
        assertFalse(activity.findViewById<Switch>(R.id.hardwareEchoCanceler).isChecked)
    }

    @Test
    fun fiveVersionTapsMakeTheDebugSettingsAvailable() {
        openSettings()
        // Four taps are one short of the five needed, so no toast appears yet.
        repeat(4) { click(R.id.versionLabel) }
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        click(R.id.versionLabel)
        assertEquals(activity.getString(R.string.settings_debug_enabled), ShadowToast.getTextOfLatestToast())
        click(R.id.advancedSettings)
        click(R.id.debugSettings)
        assertEquals(R.id.debugSettingsFragment, destination())
    }

    @Test
    fun bandwidthQualityIsChosenInADialogAndKept() {
        openSettings()
        click(R.id.bandwidthSettings)
        assertEquals("High", text(R.id.meetingQualityComment))
        assertEquals("Low", text(R.id.cellularQualityComment))
        click(R.id.meetingQualityLayout)
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Position 2 is High in the Low, Medium, High list, the current meeting quality.
        assertEquals(2, dialog.listView.checkedItemPosition)
        assertEquals(listOf("Low", "Medium", "High"), (0..2).map { dialog.listView.adapter.getItem(it) })
        shadowOf(dialog).clickOnItem(1)
        idle()
        assertEquals("Medium", text(R.id.meetingQualityComment))
        click(R.id.cellularLayout)
        // the dialog that the system recreates after the process ended takes the choice too
        val state = Parcel.obtain().apply { writeBundle(Bundle().also { controller.saveInstanceState(it) }); setDataPosition(0) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup(state.readBundle(activity.classLoader)).get()
        idle()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Position 0 is Low, the cellular value before the restart.
        assertEquals(0, dialog.listView.checkedItemPosition)
        shadowOf(dialog).clickOnItem(2)
        idle()
        openSettings()
        click(R.id.bandwidthSettings)
        // Reopening shows both choices, the one from the first dialog and the one from the
        // recreated dialog.
        assertEquals("Medium", text(R.id.meetingQualityComment))
        assertEquals("High", text(R.id.cellularQualityComment))
    }

    @Test
    fun debugSettingsKeepCodecsListFlagsAndShareBuildInfo() {
        openDebugSettings()
        // The switch starts on, so this turns hardware codecs off; the last check shows it stays
        // off.
        click(R.id.useHardwareCodecs)
        click(R.id.debugFlags)
        // The flags dialog holds a RecyclerView somewhere in its tree, so it is found with
        // findList.
        val list = findList(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView)!!
        val row = list.getChildAt(0) as TextView
        assertEquals("hostCanChangeChatAndNotesSecuritySettings = true", row.text.toString())
        row.performClick()
        idle()
        assertEquals("hostCanChangeChatAndNotesSecuritySettings = false", (list.getChildAt(0) as TextView).text.toString())
        // back to the default for the other tests
        list.getChildAt(0).performClick()
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        idle()
        click(R.id.buildInfo)
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is two line breaks followed by the build info shown on screen.
        assertEquals("\n\n" + text(R.id.buildInfo), shared.getStringExtra(Intent.EXTRA_TEXT))
        openDebugSettings()
        assertFalse(activity.findViewById<Switch>(R.id.useHardwareCodecs).isChecked)
    }

    @Test
    fun choosingAnEnvironmentKeepsItAndRestartsTheApp() {
        openDebugSettings()
        assertEquals("Production", text(R.id.environmentChooserComment))
        // With no port property set, the default environment's host falls back to port 8080.
        val port = System.getProperty("meetings.server.port", "8080")
        assertEquals("localhost:$port", EnvConfig.BASE_HOST)
        click(R.id.environmentChooser)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Production", "Staging"), (0..1).map { dialog.listView.adapter.getItem(it) })
        // The staging host is read from this property and keeps the port of the default host.
        System.setProperty("meetings.host.staging", "staging.localhost")
        // Lets every permission check pass but throws on exit, so the app's exit after the switch
        // becomes a SecurityException and the test run goes on.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit")
        })
        try {
            assertThrows(SecurityException::class.java) { shadowOf(dialog).clickOnItem(1) }
        } finally {
            // Removing the manager in finally keeps the exit hook from reaching the following
            // tests even when the assertion fails.
            System.setSecurityManager(null)
        }
        // The restart is an alarm whose pending intent opens MainActivity again.
        val alarm = shadowOf(activity.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(MainActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertEquals("Staging", Environment.getCurrentEnvironment().getTitle())
        assertEquals("staging.localhost:$port", EnvConfig.BASE_HOST)
        // Cleared only when every check passed.
        System.clearProperty("meetings.host.staging")
    }

    @Test
    fun feedbackIsSentByEmailOnlyWithADescription() {
        openSettings()
        click(R.id.sendReportLabel)
        val menu = shadowOf(activity).optionsMenu
        // Sending stays disabled until a description is typed.
        assertFalse(menu.findItem(R.id.send_feedback_item).isEnabled)
        assertEquals(activity.getString(R.string.send_feedback_type_problem_hint), text(R.id.feedbackTypeHint))
        click(R.id.ideaChip)
        assertEquals(activity.getString(R.string.send_feedback_type_idea_hint), text(R.id.feedbackTypeHint))
        activity.findViewById<TextView>(R.id.descriptionEditText).text = "Add dark mode"
        assertTrue(menu.findItem(R.id.send_feedback_item).isEnabled)
        shadowOf(activity).clickMenuItem(R.id.send_feedback_item)
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The subject ends with the chosen feedback type, here IDEA after the idea chip.
        assertEquals("Meetings feedback: IDEA", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Add dark mode", mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * Searches depth first and returns the first RecyclerView found, or null when the tree has
     * none.
     */
    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }
}
