package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.data.datasource.calls.CallActions;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

// Shared String callback; the selector picks between sharing and copying the text.
public final class PagerMeetingFragment$ShareLinkHandler extends j.r.c.l_2 implements j.r.b.l_2<String, j.l_2> {
    public final int selector;
    public final Object target;

    @Override
    public final Object invoke(Object object) {
        Context context;
        // Selector 0 shares the text and 1 copies it to the clipboard. Any other value throws a
        // NullPointerException.
        int n2 = this.selector;
        Object object3 = this.target;
        if (n2 != 0) {
            if (n2 != 1) throw null;
            String string = (String)object;
            context = ((PagerMeetingFragment)object3).getContext();
            // With no attached context the text is not copied, and the call returns without error.
            if (context == null) return j.l_2.a;
            NavigationHelper.copyToClipboard(context, string);
            return j.l_2.a;
        }
        String string = (String)object;
        context = ((PagerMeetingFragment)object3).getContext();
        // A detached fragment drops the share silently. The string lookups below would also need
        // an attached fragment.
        if (context == null) return j.l_2.a;
        String subject = ((PagerMeetingFragment)object3).getString(R.string.meeting_share_subject);
        String title = ((PagerMeetingFragment)object3).getString(R.string.meeting_share_title);
        // The subject and title come from resources. Only the text passed in varies.
        CallActions.shareText(context, subject, string, title);
        return j.l_2.a;
    }

    public PagerMeetingFragment$ShareLinkHandler(int n2, Object object) {
        super(1);
        this.selector = n2;
        this.target = object;
    }
}
