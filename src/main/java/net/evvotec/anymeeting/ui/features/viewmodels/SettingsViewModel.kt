/*
 * Drives the settings screen. Log-out deletes the account and posts a one-off navigation, five
 * taps on the version label turn on the debug settings, and feedback taps are tracked.
 */
package net.evvotec.anymeeting.ui.features.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.common.Event
import net.evvotec.anymeeting.ui.event.EventLiveData
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker
import net.intermedia.newmeeting.R

/** Settings screen: log-out, and the version label whose taps make the debug settings available. */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val app = getApplication<App>()
    private val navigation = EventLiveData<Int>()
    private val messages = MutableLiveData<Event<Int>>()
    /**
     * Counts for the ViewModel's lifetime and is never reset.
     */
    private var versionTaps = 0

    fun isLoggedIn() = app.accountRepository.getCurrentAccount() != null

    fun logout() {
        app.accountRepository.deleteCurrentAccount()
        // The account is deleted before the logout navigation is sent.
        navigation.setValue(R.id.action_global_logout)
    }

    fun navigationEvents(): LiveData<Int> = navigation

    fun messageEvents(): LiveData<Event<Int>> = messages

    fun onFeedbackClicked() = ScreenTracker.trackEvent("send_feedback_opened")

    fun onVersionLabelClicked() {
        // Taps 1 to 4 return here. The fifth and every later tap set the flag again and post the
        // message again.
        if (++versionTaps < DEBUG_SETTINGS_TAPS) return
        app.settingsRepository.debugSettingsAvailable = true
        messages.value = Event(R.string.settings_debug_enabled)
    }

    companion object {
        const val DEBUG_SETTINGS_TAPS = 5
    }
}
