package net.evvotec.anymeeting.ui.fragment;

import android.app.Activity;
import android.view.View;

import net.evvotec.anymeeting.ui.util.PageVisibilityChangeListener;

/**
 * Reports page visibility to the view model and re-requests window insets on every change.
 */
public final class PagerMeetingFragment$pageChangeCallback$1 extends PageVisibilityChangeListener {
    final PagerMeetingFragment fragment;

    PagerMeetingFragment$pageChangeCallback$1(PagerMeetingFragment pagerMeetingFragment) {
        this.fragment = pagerMeetingFragment;
    }

    @Override
    public void onPageVisibilityChange(int n2, boolean bl2) {
        super.onPageVisibilityChange(n2, bl2);
        Activity activity = this.fragment.getActivity();
        // Page visibility changes caused by a configuration change are not reported
        if (activity == null || !activity.isChangingConfigurations()) {
            PagerMeetingFragment.viewModelOf(this.fragment)
                    .onPageVisibilityChanged(PagerMeetingFragment.getPagerAdapter(this.fragment).getPageAt(n2), bl2);
        }
        // Insets are requested even when the report was suppressed. Nothing happens when the
        // fragment has no view.
        View view = this.fragment.getView();
        if (view == null) return;
        view.requestApplyInsets();
    }
}
