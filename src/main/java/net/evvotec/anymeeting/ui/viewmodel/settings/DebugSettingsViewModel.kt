/*
 * Backs the debug settings screen. The hardware codec switch is read and written straight through
 * the settings repository. Picking an environment stores its index and emits a restart request on
 * getRestartEvent, which the screen observes.
 */
package net.evvotec.anymeeting.ui.viewmodel.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.Environment.EnvironmentType
import net.evvotec.anymeeting.common.Resource

/** Debug settings: hardware codecs, and the environment, whose change restarts the app. */
class DebugSettingsViewModel : ViewModel() {
    private val settings = App.instance.settingsRepository
    private val restartEvent = MutableLiveData<Resource<Boolean>>()

    fun getRestartEvent(): LiveData<Resource<Boolean>> = restartEvent

    fun isHardwareCodecsEnabled() = settings.hardwareCodecsEnabled

    fun setHardwareCodecsEnabled(enabled: Boolean) {
        settings.hardwareCodecsEnabled = enabled
    }

    /** Keeps the environment of [index] (an EnvironmentType ordinal; -1 for none) and asks for a restart. */
    fun selectEnvironment(index: Int) {
        // Indices outside EnvironmentType, -1 among them, return here with nothing stored and no
        // restart.
        if (index !in EnvironmentType.values().indices) return
        settings.environment = index
        restartEvent.value = Resource(true)
    }
}
