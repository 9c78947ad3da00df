package net.evvotec.anymeeting.ui.fragment;

import net.evvotec.anymeeting.common.LiveDataBinder;
import net.evvotec.anymeeting.ui.fragment.pager.adapter.MeetingPage;

// Shared Boolean callback; the selector picks which meeting state change it handles.
public final class PagerMeetingFragment$ToggleActionHandler extends j.r.c.l_2 implements j.r.b.l_2<Boolean, j.l_2> {
    public final int selector;
    public final Object target;

    @Override
    public final Object invoke(Object object) {
        // Selector 0 handles screen share, 1 low battery and 2 confirmation. Any other value
        // throws a NullPointerException.
        int n2 = this.selector;
        Object object2 = this.target;
        if (n2 != 0) {
            if (n2 != 1) {
                if (n2 != 2) throw null;
                // Only true confirms. False leaves the view model unchanged, and null throws on
                // unboxing.
                if ((Boolean)object == true) {
                    PagerMeetingFragment.viewModelOf((PagerMeetingFragment)object2).setConfirmed(true);
                }
                return j.l_2.a;
            }
            boolean bl3 = (Boolean)object;
            // The dialog is shown or dismissed first, and the view model records the flag
            // afterwards in both cases.
            if (bl3) {
                PagerMeetingFragment.showBatteryLowDialog((PagerMeetingFragment)object2);
            } else {
                PagerMeetingFragment.dismissDialogById((PagerMeetingFragment)object2, "dialog_battery_low");
            }
            PagerMeetingFragment.viewModelOf((PagerMeetingFragment)object2).setBatteryLow(bl3);
            return j.l_2.a;
        }
        boolean bl4 = (Boolean)object;
        // The adapter is updated before the current page is moved to SCREEN_SHARE.
        PagerMeetingFragment.getPagerAdapter((PagerMeetingFragment)object2).setScreenShareEnabled(bl4);
        if (bl4) {
            LiveDataBinder.setValue(PagerMeetingFragment.viewModelOf((PagerMeetingFragment)object2).getCurrentPage(),
                    MeetingPage.SCREEN_SHARE);
        } else {
            // When sharing stops, the current page is not changed. Only its visibility is
            // refreshed.
            PagerMeetingFragment.getPageChangeListener((PagerMeetingFragment)object2).updateCurrentVisibility(true);
        }
        return j.l_2.a;
    }

    public PagerMeetingFragment$ToggleActionHandler(int n2, Object object) {
        super(1);
        this.selector = n2;
        this.target = object;
    }
}
