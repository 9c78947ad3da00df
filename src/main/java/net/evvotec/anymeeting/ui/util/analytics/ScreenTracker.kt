/*
 * Logs analytics events and screen views through Timber at debug level, with a switch that mutes
 * them. Every event entry point ends in the static trackAction. It fills a fresh Bundle through
 * the optional params lambda and logs it.
 */
package net.evvotec.anymeeting.ui.util.analytics

import android.os.Bundle
import androidx.fragment.app.Fragment
import timber.log.Timber

/** Records the app's analytics events and screens while analytics are enabled. */
object ScreenTracker {
    @JvmField val instance: ScreenTracker = this
    /**
     * Both fields are the object itself, so either gives the same tracker.
     */
    @JvmField val tracker: ScreenTracker = this

    private var analyticsEnabled = true

    fun setAnalyticsEnabled(enabled: Boolean) {
        analyticsEnabled = enabled
    }

    /** [trackAlways] records the event also while analytics are disabled. */
    @JvmStatic
    fun trackAction(tracker: ScreenTracker, event: String, trackAlways: Boolean, params: ((Bundle) -> Unit)?, mask: Int) {
        // For example, with analytics off, trackEvent passes trackAlways false and nothing is
        // logged.
        if (!tracker.analyticsEnabled && !trackAlways) return
        val bundle = Bundle()
        params?.invoke(bundle)
        Timber.d("Event %s %s", event, bundle)
    }

    fun trackAction(event: String) = trackEvent(event)

    @JvmOverloads
    fun trackEvent(event: String, params: ((Bundle) -> Unit)? = null) = trackAction(this, event, false, params, 2)

    fun trackScreen(fragment: Fragment, screenName: String) {
        // Screens have no always-track override.
        if (analyticsEnabled) Timber.d("Screen %s (%s)", screenName, fragment.javaClass.simpleName)
    }

    fun trackLoginState(loggedIn: Boolean) = trackEvent(if (loggedIn) "logged_in" else "logged_out")

    fun setBadgeCount(count: Int) = trackEvent("badge_count") { it.putInt("count", count) }

    /**
     * A null value still logs the event, with an empty bundle.
     */
    fun logValue(value: Int?) = trackEvent("value") { if (value != null) it.putInt("value", value) }
}
