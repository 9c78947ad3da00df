/*
 * Application that builds its shared dependencies lazily, on first use. In onCreate it publishes
 * itself as App.instance, so code without a Context, such as Environment, can reach
 * settingsRepository and the other dependencies.
 */
package net.evvotec.anymeeting

import android.accounts.AccountManager
import android.app.Application
import mapper.TokenMapper
import net.evvotec.anymeeting.janus.client.MeetingSession
import net.evvotec.anymeeting.data.repository.auth.AccountRepository
import net.evvotec.anymeeting.data.repository.settings.SettingsRepository
import net.evvotec.anymeeting.janus.util.FeatureFlags
import storage.TokenStorage
import timber.log.Timber

/** The application: holds the dependencies that the view models are built with. */
class App : Application() {

    /** The signed-in account and its token; deleteCurrentAccount() logs out. */
    val accountRepository by lazy { AccountRepository(AccountManager.get(this), TokenStorage(this), TokenMapper()) }

    /**
     * Settings live in the private preferences file named settings, and Environment reads its
     * stored environment ordinal from here.
     */
    val settingsRepository by lazy { SettingsRepository(getSharedPreferences("settings", MODE_PRIVATE)) }

    override fun onCreate() {
        super.onCreate()
        // instance is lateinit, so reading it before this assignment throws
        // UninitializedPropertyAccessException.
        instance = this
        // Plants the debug tree only when none is planted yet, so no log line is written twice.
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        FeatureFlags.setDefaults()
    }

    /** The meeting connection shared by the join screens and the meeting screen. */
    val meetingSession by lazy { MeetingSession() }

    companion object {
        lateinit var instance: App
            private set
    }
}
