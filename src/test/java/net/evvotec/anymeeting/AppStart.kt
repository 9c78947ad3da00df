/*
 * Starts StubServer, points the app at it through the meetings.server.port property, launches
 * MainActivity under Robolectric and prints every visible text of the first screen. The port is
 * cut from server.host after the colon and is set before the activity is built.
 */
package net.evvotec.anymeeting

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.evvotec.anymeeting.stub.StubServer
import net.evvotec.anymeeting.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The README's start command: the stand-in server, then MainActivity; prints the texts that the shown screen holds. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        StubServer.start(0).use { server ->
            System.setProperty("meetings.server.port", server.host.substringAfter(':'))
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Runs the main-thread work posted during start-up, so the printed texts are those of
            // the settled screen.
            ShadowLooper.idleMainLooper()
            println("Stand-in server on ${server.host}; shown screen:")
            printTexts(activity.window.decorView)
        }
    }

    private fun printTexts(view: View) {
        // A view that is not shown hides its whole subtree, so returning here skips all its
        // children; buttons and edit fields are TextViews and are printed too.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
