package net.evvotec.anymeeting.ui.fragment;

import android.view.View;

import com.heapanalytics.android.internal.HeapInternal;

import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;

// Shared click listener; the selector picks the button it handles.
public final class PagerMeetingFragment$ClickActionListener implements View.OnClickListener {
    public final int selector;
    public final Object target;

    @Override
    public final void onClick(View view) {
        // Selector 1 forwards to the view model's onButtonClicked and 0 toggles video. Any other
        // value throws a NullPointerException.
        int n2 = this.selector;
        if (n2 != 0) {
            if (n2 != 1) {
                throw null;
            }
            HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
            PagerMeetingFragment.viewModelOf((PagerMeetingFragment)this.target).onButtonClicked();
            return;
        }
        HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
        ScreenTracker screenTracker = ScreenTracker.instance;
        // The state before the click decides both actions. A selected button logs the disable
        // event and requests video off. An unselected one does the reverse.
        String string = view.isSelected() ? "Mobile App - Meeting - Disable Video" : "Mobile App - Meeting - Enable Video";
        ScreenTracker.trackEvent(screenTracker, string, false, null, 6);
        PagerMeetingFragment.viewModelOf((PagerMeetingFragment)this.target).setVideoEnabled(view.isSelected() ^ true);
    }

    public PagerMeetingFragment$ClickActionListener(int n2, Object object) {
        this.selector = n2;
        this.target = object;
    }
}
