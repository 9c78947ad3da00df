package net.evvotec.anymeeting

import android.app.Application
import net.evvotec.anymeeting.data.repository.settings.SettingsRepository
import net.evvotec.anymeeting.janus.util.FeatureFlags
import timber.log.Timber

/** The application: holds the dependencies that the view models are built with. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
        FeatureFlags.setDefaults()
    }

    val settingsRepository by lazy { SettingsRepository(getSharedPreferences("settings", MODE_PRIVATE)) }

    companion object {
        lateinit var instance: App
            private set
    }
}
