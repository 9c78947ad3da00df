/*
 * Mirrors three advanced switches between the settings repository and LiveData that the screen
 * observes. Each LiveData starts from the stored value when the view model is built. Every setter
 * writes the repository first and then the LiveData, so observers only see values that were
 * already stored.
 */
package net.evvotec.anymeeting.ui.viewmodel.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.App

/** The advanced switches, shown from and kept in the settings. */
class AdvancedSettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = getApplication<App>().settingsRepository
    val dscpEnabled = MutableLiveData(settings.dscpEnabled)
    val iceTransportsEnabled = MutableLiveData(settings.iceTransportsEnabled)
    val hardwareEchoCancelerEnabled = MutableLiveData(settings.hardwareEchoCancelerEnabled)

    /**
     * Read from the settings on each call; no LiveData backs it.
     */
    fun isDebugSettingsAvailable() = settings.debugSettingsAvailable

    fun setDscpEnabled(enabled: Boolean) {
        settings.dscpEnabled = enabled
        dscpEnabled.value = enabled
    }

    fun setIceTransportsEnabled(enabled: Boolean) {
        settings.iceTransportsEnabled = enabled
        iceTransportsEnabled.value = enabled
    }

    fun setHardwareEchoCancelerEnabled(enabled: Boolean) {
        settings.hardwareEchoCancelerEnabled = enabled
        hardwareEchoCancelerEnabled.value = enabled
    }
}
