/*
 * Permission callback for a tap on the start-meeting row. On a grant it starts the meeting, then
 * records which label was pressed, chosen by whether a meeting is active. When a rationale is
 * needed, it shows a dialog with the message resource formatted with the app name, offering the
 * app's system settings page or cancel.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.common.LiveDataBinder;
import net.evvotec.anymeeting.ui.util.PermissionCallback;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DismissClickListener;

public final class StartMeetingPermissionCallback implements PermissionCallback {
    final Fragment hostFragment;
    /**
     * Gives access to the ProfileFragment, and through it to the profile view model.
     */
    final StartMeetingClickListener startMeetingClickListener;

    public StartMeetingPermissionCallback(Fragment fragment, StartMeetingClickListener startMeetingClickListener) {
        this.hostFragment = fragment;
        this.startMeetingClickListener = startMeetingClickListener;
    }

    @Override
    public void onPermissionGranted() {
        ProfileFragment.getProfileViewModelOf(this.startMeetingClickListener.profileFragment).onStartMeeting();
        // hasActiveMeeting is read after onStartMeeting has been called, so the label uses its
        // value at that moment: true records "Press Enter active meeting", otherwise "Press Start
        // meeting".
        if (LiveDataBinder.getBoolean(ProfileFragment.getProfileViewModelOf(this.startMeetingClickListener.profileFragment).getHasActiveMeeting())) {
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Press Enter active meeting", false, null, 6);
        } else {
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Press Start meeting", false, null, 6);
        }
    }

    @Override
    public void showPermissionRationale(int messageRes) {
        String string = this.hostFragment.getString(R.string.app_name);
        Activity activity = this.hostFragment.getActivity();
        // Skipped when the fragment is detached.
        if (activity != null) {
            // Offers to open the app's system settings page
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            Fragment fragment = this.hostFragment;
            Object[] objArr = {string};
            builder.setMessage(fragment.getResources().getString(messageRes, objArr));
            // StartMeetingSettingsButtonListener gets the intent, this callback, the message
            // resource and the app name, the same inputs as the profile variant.
            builder.setPositiveButton(R.string.dialog_settings_btn, new StartMeetingSettingsButtonListener(intent, this, messageRes, string));
            builder.setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE);
            builder.create().show();
        }
    }
}
