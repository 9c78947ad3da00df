package net.evvotec.anymeeting.ui.widgets.dialogs

import net.evvotec.anymeeting.App

/** Dialogs of the meeting screens. */
object MeetingDialogs {
    /** A message dialog with [titleRes] and an OK button that reports [data] to its target as the positive button's data. */
    @JvmStatic
    fun newInfoDialog(tag: String, titleRes: Int, message: String, data: Any?) = MessageDialog.Builder.build(
        MessageDialog.builder, App.instance, tag, message, null, App.instance.getString(titleRes), null, null,
        android.R.string.ok, data, null, null, null, 3688
    )
}
