/*
 * Click listener shared by three Profile screen controls, with the action code choosing the
 * behaviour: 0 copies meeting info, 1 shares it and 2 opens the join-meeting screen. Each branch
 * first reports the click to HeapInternal. It then works through the ProfileFragment held as
 * target and finally records a named action with ScreenTracker.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;

import com.heapanalytics.android.internal.HeapInternal;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

public final class ProfileActionClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; ProfileFragment passes 0 for the copy icon, 1 for the share icon and
     * 2 for the join row.
     */
    public final int action;
    /**
     * Held as Object and cast to ProfileFragment in every branch, so only a ProfileFragment may be
     * passed.
     */
    public final Object target;

    public ProfileActionClickListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int currentAction = this.action;
        if (currentAction == 0) {
            HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
            ProfileFragment.getProfileViewModelOf((ProfileFragment) this.target).onCopyClicked();
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Press Copy meeting info", false, null, 6);
        } else if (currentAction == 1) {
            HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
            ProfileFragment.getProfileViewModelOf((ProfileFragment) this.target).onShareClicked();
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Press Share meeting info", false, null, 6);
        } else if (currentAction == 2) {
            HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
            NavigationHelper.navigate((ProfileFragment) this.target, R.id.action_to_joinMeetingFragment, null, null, null, 14);
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Press Join meeting", false, null, 6);
        } else {
            throw null;
        }
    }
}
