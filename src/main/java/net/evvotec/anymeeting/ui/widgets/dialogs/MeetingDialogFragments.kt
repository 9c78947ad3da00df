/*
 * Dialog fragments of the meeting, built either on MessageDialog's argument bundle or directly on
 * AlertDialog. ConfirmationDialog adds an icon to the message dialog. ResourceMessageDialog fills
 * its arguments from string resources once a Context exists, for the muted and recording notices.
 * AudioDeviceDialog reports a chosen device through a static listener, and NotesDialog edits the
 * notes held by the parent meeting fragment's view model.
 */
package net.evvotec.anymeeting.ui.widgets.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import net.evvotec.anymeeting.domain.model.audio.AudioDevice
import net.evvotec.anymeeting.ui.fragment.PagerMeetingFragment
import net.intermedia.newmeeting.R

/** A question of the meeting with up to three buttons and an icon; it reports like [MessageDialog]. */
class ConfirmationDialog : MessageDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).also {
        // 0 means no icon; create stores 0 when icon is null.
        val icon = requireArguments().getInt(ICON)
        // The cast relies on MessageDialog building an appcompat AlertDialog.
        if (icon != 0) (it as AlertDialog).setIcon(icon)
    }

    companion object {
        private const val ICON = "icon"

        @JvmStatic
        fun create(
            dialogId: String, title: String?, message: String, positiveButton: String, negativeButton: String?,
            neutralButton: String?, icon: Int?, data: Bundle?
        ) = ConfirmationDialog().apply {
            arguments = arguments(dialogId, title, message, positiveButton, negativeButton, neutralButton, data)
                .apply { putInt(ICON, icon ?: 0) }
        }
    }
}

/** A message dialog whose texts are string resources, read when it is shown. */
abstract class ResourceMessageDialog(private val id: String, private val titleRes: Int, private val messageRes: Int) :
    MessageDialog() {
    override fun onAttach(context: Context) {
        // Arguments that already exist, such as those restored with a recreated fragment, are
        // kept. The resources are read here because they need the attached Context. They are read
        // before super.onAttach, so onCreateDialog finds them.
        if (arguments == null) {
            arguments = arguments(id, context.getString(titleRes), context.getString(messageRes), context.getString(android.R.string.ok))
        }
        super.onAttach(context)
    }
}

/** Tells the user that the host muted everyone. */
class MeetingAlertDialog : ResourceMessageDialog("dialog_muted_by_host", R.string.dialog_muted_title, R.string.dialog_muted_message)

/** Tells the user that the meeting is being recorded. */
class MeetingNoticeDialog :
    ResourceMessageDialog("dialog_recording_notice", R.string.dialog_recording_title, R.string.dialog_recording_message)

/** The audio devices ("devices_list") to choose from, the current one ("value") checked. */
class AudioDeviceDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val devices = requireArguments().getSerializable("devices_list") as List<AudioDevice>
        @Suppress("DEPRECATION")
        val current = devices.indexOf(requireArguments().getSerializable("value"))
        return AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom).setTitle(R.string.audio_source)
            .setSingleChoiceItems(devices.map { it.name }.toTypedArray(), current) { dialog, which ->
                itemSelectedListener?.invoke(devices[which])
                // A choice reports the device, if a listener is set, and closes the dialog at
                // once.
                dialog.dismiss()
            }.create()
    }

    companion object {
        /**
         * Static, so it outlives any one dialog instance. The caller sets it before showing the
         * dialog; while it is null, a choice only closes the dialog.
         */
        @JvmStatic
        var itemSelectedListener: ((AudioDevice) -> Unit)? = null
    }
}

/** The user's own notes of the meeting, kept while the meeting lasts. */
class NotesDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws when the dialog is not a child of a PagerMeetingFragment.
        val viewModel = PagerMeetingFragment.viewModelOf(requireParentFragment() as PagerMeetingFragment)
        val text = EditText(requireContext()).apply { setText(viewModel.notes); setHint(R.string.notes_hint); minLines = 4 }
        return AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom).setTitle(R.string.notes).setView(text)
            .setPositiveButton(R.string.save) { _, _ -> viewModel.notes = text.text.toString() }
            .setNegativeButton(android.R.string.cancel, null).create()
    }
}
