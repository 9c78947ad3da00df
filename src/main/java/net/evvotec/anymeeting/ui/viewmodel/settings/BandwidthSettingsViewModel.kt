/*
 * Lets the user pick the meeting and the cellular video quality. A select call posts a
 * ChoiceDialogData that lists every VideoQuality title, checks the current one and tags the
 * setting it belongs to. The dialog's result returns through onItemSelected, which stores the
 * choice under that tag and reloads both comment texts. loadSettings must run once before the
 * comments show anything.
 */
package net.evvotec.anymeeting.ui.viewmodel.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.App
import net.evvotec.anymeeting.data.repository.settings.VideoQuality
import net.evvotec.anymeeting.ui.event.EventLiveData
import net.evvotec.anymeeting.ui.model.ChoiceDialogData
import net.evvotec.anymeeting.ui.widgets.dialogs.SingleChoiceDialogFragment
import net.intermedia.newmeeting.R

/** Meeting and cellular quality: chosen in a dialog, kept in the settings and shown as the rows' comments. */
class BandwidthSettingsViewModel(application: Application) : AndroidViewModel(application),
    SingleChoiceDialogFragment.ResultListener {
    private val settings = getApplication<App>().settingsRepository
    val choiceDialog: MutableLiveData<ChoiceDialogData> = EventLiveData()
    val meetingQualityComment = MutableLiveData<String>()
    val cellularQualityComment = MutableLiveData<String>()

    fun loadSettings() {
        meetingQualityComment.value = titleOf(settings.meetingQuality)
        cellularQualityComment.value = titleOf(settings.cellularQuality)
    }

    fun selectMeetingQuality() = choose(R.string.meeting_quality, settings.meetingQuality, MEETING_QUALITY)

    fun selectCellularQuality() = choose(R.string.cellular_quality, settings.cellularQuality, CELLULAR_QUALITY)

    override fun onItemSelected(tag: String?, item: SingleChoiceDialogFragment.Item?) {
        // The item's value is a VideoQuality ordinal, because choose lists the titles in enum
        // order. A null item, or a value outside the enum, returns here with nothing stored. For
        // example, value 1 picks the second quality.
        val quality = VideoQuality.values().getOrNull(item?.value ?: return) ?: return
        // An unknown tag stores nothing, but the comments are still reloaded below.
        when (tag) {
            MEETING_QUALITY -> settings.meetingQuality = quality
            CELLULAR_QUALITY -> settings.cellularQuality = quality
        }
        loadSettings()
    }

    private fun choose(title: Int, current: VideoQuality, tag: String) {
        // current.ordinal is the checked position, because the list follows enum order. For
        // example, the third quality checks item 2.
        choiceDialog.value = ChoiceDialogData(title, VideoQuality.values().map(::titleOf), current.ordinal, tag)
    }

    private fun titleOf(quality: VideoQuality) = getApplication<App>().getString(quality.title)

    companion object {
        const val MEETING_QUALITY = "meeting_quality"
        const val CELLULAR_QUALITY = "cellular_quality"
    }
}
