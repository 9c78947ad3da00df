package net.evvotec.anymeeting

import android.app.Application
import timber.log.Timber

/** The application: holds the dependencies that the view models are built with. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (Timber.treeCount() == 0) Timber.plant(Timber.DebugTree())
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
