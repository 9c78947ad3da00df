/*
 * Two dialog button listeners send the user to the app's settings page, one for each permission
 * callback. Both start the given intent from that callback's host fragment, not from the dialog's
 * context.
 */
package net.evvotec.anymeeting.ui.fragment

import android.content.DialogInterface
import android.content.Intent

/** Opens the app's settings page from the permission rationale of the automatic meeting start. */
class ProfileSettingsButtonListener(
    private val settingsIntent: Intent, private val callback: ProfileSettingsPermissionCallback, messageRes: Int, appName: String
) : DialogInterface.OnClickListener {
    /**
     * The dialog and the pressed button are ignored, so any button this listener is set on opens
     * the settings.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = callback.hostFragment.startActivity(settingsIntent)
}

/** Opens the app's settings page from the permission rationale of the start-meeting row. */
class StartMeetingSettingsButtonListener(
    private val settingsIntent: Intent, private val callback: StartMeetingPermissionCallback, messageRes: Int, appName: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = callback.hostFragment.startActivity(settingsIntent)
}
