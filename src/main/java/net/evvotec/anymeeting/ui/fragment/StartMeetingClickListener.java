/*
 * Click listener for the start-meeting row. It reports the click to HeapInternal, then asks
 * MainActivity's PermissionRequester for the permission tied to a request code. A
 * StartMeetingPermissionCallback starts the meeting on a grant. If the host activity is not
 * MainActivity or has no requester, nothing happens.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.heapanalytics.android.internal.HeapInternal;

import net.evvotec.anymeeting.ui.MainActivity;
import net.evvotec.anymeeting.ui.util.PermissionRequester;

final class StartMeetingClickListener implements View.OnClickListener {
    /**
     * Read back by StartMeetingPermissionCallback to reach the profile view model.
     */
    final ProfileFragment profileFragment;

    StartMeetingClickListener(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public final void onClick(View view) {
        HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
        ProfileFragment fragment = this.profileFragment;
        // 301 on API 26 or later and 302 below, the same choice as the start-meeting argument path
        // in ProfileFragment.
        int requestCode = Build.VERSION.SDK_INT >= 26 ? 301 : 302;
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof MainActivity)) {
            activity = null;
        }
        MainActivity mainActivity = (MainActivity) activity;
        if (mainActivity != null) {
            PermissionRequester permissionRequester = mainActivity.getPermissionRequester();
            if (permissionRequester != null) {
                permissionRequester.requestPermission(fragment.getActivity(), requestCode,
                        new StartMeetingPermissionCallback(fragment, this));
            }
        }
    }
}
