/*
 * A click listener shared by the two start-screen buttons, choosing its action by index: 0 is
 * Start Meeting, which goes to login, and 1 is Join Meeting, which goes to the join screen. Each
 * branch passes the click to the analytics capture call, tracks a named event and then navigates
 * through an ActionOnlyNavDirections, casting owner to StartFragment, so owner must be that
 * fragment.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import com.heapanalytics.android.internal.HeapInternal;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

public final class StartClickListener implements View.OnClickListener {
    public final int index;
    public final Object owner;

    @Override
    public final void onClick(View view) {
        // StartFragment.onViewCreated passes only 0 or 1; any other index ends in the default
        // branch, which throws.
        switch (this.index) {
            case 0:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                ScreenTracker.instance.trackEvent("Mobile App - Start screen - Tap Start Meeting", null);
                NavigationHelper.navigate((StartFragment) this.owner, new ActionOnlyNavDirections(R.id.action_to_loginFragment), null, null, 6);
                return;
            case 1:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                ScreenTracker.instance.trackEvent("Mobile App - Start screen - Tap Join Meeting", null);
                NavigationHelper.navigate((StartFragment) this.owner, new ActionOnlyNavDirections(R.id.action_to_joinMeetingFragment), null, null, 6);
                return;
            default:
                throw null;
        }
    }

    public StartClickListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }
}
