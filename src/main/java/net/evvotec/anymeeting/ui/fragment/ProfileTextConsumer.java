/*
 * Handles text emitted by ProfileFragment's view model in one of three ways, chosen by action.
 * Action 0 shows it as a toast, 1 copies it to the clipboard and confirms with a toast, and 2
 * opens a share sheet with a fixed subject and chooser title. Each step fetches the fragment's
 * context again and is skipped when that context is null, as it is once the fragment is detached.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.data.datasource.calls.CallActions;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

public final class ProfileTextConsumer extends Lambda<Unit> implements Function1<String, Unit> {
    /**
     * 0, 1 or 2, as set by ProfileFragment for the toast, copy and share events.
     */
    public final int action;
    public final Object target;

    public ProfileTextConsumer(int action, Object target) {
        super(1);
        this.action = action;
        this.target = target;
    }

    @Override
    public final Unit invoke(String text) {
        int currentAction = this.action;
        // The branches nest from the outside in: 2 is tested innermost, then 1, and action 0 is
        // handled at the end.
        if (currentAction != 0) {
            if (currentAction != 1) {
                if (currentAction == 2) {
                    Context context = ((ProfileFragment) this.target).getContext();
                    if (context != null) {
                        String string = ((ProfileFragment) this.target).getString(R.string.meeting_share_subject);
                        String string2 = ((ProfileFragment) this.target).getString(R.string.meeting_share_title);
                        // Passes the subject, the body text and the chooser title, in that order.
                        CallActions.shareText(context, string, text, string2);
                    }
                    return Unit.INSTANCE;
                }
                throw null;
            }
            Context context2 = ((ProfileFragment) this.target).getContext();
            if (context2 != null) {
                String string3 = ((ProfileFragment) this.target).getString(R.string.profile_meeting_info);
                // The clipboard service is fetched by its name string; if it is null, the clip is
                // not set, while the confirmation toast below still runs.
                Object systemService = context2.getSystemService("clipboard");
                // The clip's label is the profile_meeting_info string, and its body is the text
                // itself.
                ClipData newPlainText = ClipData.newPlainText(string3, text);
                if (systemService != null) {
                    ((ClipboardManager) systemService).setPrimaryClip(newPlainText);
                }
            }
            Context context3 = ((ProfileFragment) this.target).getContext();
            if (context3 != null) {
                String string4 = ((ProfileFragment) this.target).getString(R.string.profile_toast_copied);
                NavigationHelper.showToast(context3, string4);
            }
            return Unit.INSTANCE;
        }
        Context context4 = ((ProfileFragment) this.target).getContext();
        if (context4 != null) {
            NavigationHelper.showToast(context4, text);
        }
        return Unit.INSTANCE;
    }
}
