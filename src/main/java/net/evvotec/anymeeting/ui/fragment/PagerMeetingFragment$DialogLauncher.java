package net.evvotec.anymeeting.ui.fragment;

import net.evvotec.anymeeting.data.datasource.calls.CallActions;
import net.evvotec.anymeeting.ui.widgets.dialogs.MeetingAlertDialog;
import net.evvotec.anymeeting.ui.widgets.dialogs.MeetingNoticeDialog;

// Shared Boolean callback; the selector picks which dialog is shown.
public final class PagerMeetingFragment$DialogLauncher extends j.r.c.l_2 implements j.r.b.l_2<Boolean, j.l_2> {
    public final int selector;
    public final Object target;

    @Override
    public final Object invoke(Object object) {
        int n2 = this.selector;
        Object object2 = this.target;
        // Selector 0 shows MeetingAlertDialog and 1 shows MeetingNoticeDialog. Any other value
        // throws a NullPointerException.
        if (n2 != 0) {
            if (n2 != 1) throw null;
            ((Boolean)object).booleanValue();
            // The Boolean is only unboxed, so null throws. Either true or false opens the dialog.
            PagerMeetingFragment.dismissPopupsOf((PagerMeetingFragment)object2);
            PagerMeetingFragment fragment = (PagerMeetingFragment)object2;
            MeetingNoticeDialog noticeDialog = new MeetingNoticeDialog();
            CallActions.setTargetFragment(noticeDialog, (PagerMeetingFragment)object2, null, null, 0, 14);
            // Popups are dismissed before the new dialog is handed to the fragment, in both
            // branches.
            PagerMeetingFragment.setDialog(fragment, noticeDialog);
            return j.l_2.a;
        }
        ((Boolean)object).booleanValue();
        PagerMeetingFragment.dismissPopupsOf((PagerMeetingFragment)object2);
        PagerMeetingFragment fragment = (PagerMeetingFragment)object2;
        MeetingAlertDialog alertDialog = new MeetingAlertDialog();
        CallActions.setTargetFragment(alertDialog, (PagerMeetingFragment)object2, null, null, 0, 14);
        PagerMeetingFragment.setDialog(fragment, alertDialog);
        return j.l_2.a;
    }

    public PagerMeetingFragment$DialogLauncher(int n2, Object object) {
        super(1);
        this.selector = n2;
        this.target = object;
    }
}
