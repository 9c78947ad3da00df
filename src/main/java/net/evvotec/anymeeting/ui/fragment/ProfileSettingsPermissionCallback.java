/*
 * Permission callback used when ProfileFragment opens with the start-meeting argument. A grant
 * starts the meeting through the profile view model. When a rationale is needed, it shows a dialog
 * whose message is the given resource formatted with the app name, offering this app's system
 * settings page or cancel.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.PermissionCallback;
import net.evvotec.anymeeting.ui.util.extensions.DismissClickListener;

public final class ProfileSettingsPermissionCallback implements PermissionCallback {
    /**
     * Source of strings, resources and the activity; ProfileFragment passes itself for both
     * fields.
     */
    final Fragment hostFragment;
    final ProfileFragment profileFragment;

    public ProfileSettingsPermissionCallback(Fragment fragment, ProfileFragment profileFragment) {
        this.hostFragment = fragment;
        this.profileFragment = profileFragment;
    }

    @Override
    public void onPermissionGranted() {
        // No click action is tracked here, unlike in StartMeetingPermissionCallback.
        ProfileFragment.getProfileViewModelOf(this.profileFragment).onStartMeeting();
    }

    @Override
    public void showPermissionRationale(int messageRes) {
        String string = this.hostFragment.getString(R.string.app_name);
        Activity activity = this.hostFragment.getActivity();
        // If the fragment is detached, no dialog is shown.
        if (activity != null) {
            // Offers to open the app's system settings page
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
            Fragment fragment = this.hostFragment;
            Object[] objArr = {string};
            // messageRes must be a format string that takes the app name as its one argument.
            builder.setMessage(fragment.getResources().getString(messageRes, objArr));
            // ProfileSettingsButtonListener receives the settings intent, this callback, the
            // message resource and the app name.
            builder.setPositiveButton(R.string.dialog_settings_btn, new ProfileSettingsButtonListener(intent, this, messageRes, string));
            builder.setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE);
            builder.create().show();
        }
    }
}
