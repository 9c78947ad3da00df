/*
 * One click-listener class serves six settings rows and picks its behavior from the index fixed at
 * construction: 0 advanced settings, 1 bandwidth settings, 2 feedback, 3 the help article, 4 the
 * logout confirmation dialog and 5 the version label. Each branch first passes the click to the
 * analytics capture call and then casts owner to SettingsFragment, so owner must be that fragment.
 * SettingsFragment.onViewCreated creates one instance per row and reaches its view model for these
 * clicks through SettingsFragment.getViewModelOf.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.heapanalytics.android.internal.HeapInternal;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.data.datasource.calls.CallActions;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.widgets.dialogs.DialogFactory;

public final class SettingsClickListener implements View.OnClickListener {
    public final int index;
    public final Object owner;

    @Override
    public final void onClick(View view) {
        // Valid indexes are 0 to 5, matching the values SettingsFragment.onViewCreated passes; any
        // other value ends in the default branch, which throws.
        switch (this.index) {
            case 0:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                NavigationHelper.navigate((SettingsFragment) this.owner, R.id.action_settingsFragment_to_advancedSettingsFragment, null, null, null, 14);
                return;
            case 1:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                NavigationHelper.navigate((SettingsFragment) this.owner, R.id.action_settingsFragment_to_bandwidthSettingsFragment, null, null, null, 14);
                return;
            case 2:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                NavigationHelper.navigate((SettingsFragment) this.owner, R.id.action_sendFeedbackFragment, null, null, null, 14);
                // Navigation to the feedback screen is requested first, and only then is the view
                // model told about the click.
                SettingsFragment.getViewModelOf((SettingsFragment) this.owner).onFeedbackClicked();
                return;
            case 3:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                Context context = ((SettingsFragment) this.owner).getContext();
                // getContext returns null once the fragment is detached; the click then does
                // nothing beyond the analytics capture.
                if (context != null) {
                    CallActions.openUrl(context, "https://kb.example/Article/44147");
                    return;
                }
                return;
            case 4:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                Fragment fragment = (SettingsFragment) this.owner;
                DialogFactory.Builder builder = DialogFactory.builder;
                // Unlike case 3, requireContext throws rather than returning null when the
                // fragment has no context.
                Context fragmentContext = fragment.requireContext();
                // The dialog is tagged "logout" and shown with DIALOG_REQUEST_CODE; "logout" is
                // the same key that SettingsFragment.onResultReceived checks before it logs the
                // user out, so logout happens only through that result and never directly from
                // this click.
                CallActions.showDialog(DialogFactory.Builder.create(builder, fragmentContext, "logout", null, R.string.settings_dialog_logout_message, null, null, null, R.string.settings_dialog_logout_btn, null, android.R.string.cancel, null, null, 3444), fragment, null, null, SettingsFragment.DIALOG_REQUEST_CODE, 14);
                return;
            case 5:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                SettingsFragment.getViewModelOf((SettingsFragment) this.owner).onVersionLabelClicked();
                return;
            default:
                throw null;
        }
    }

    public SettingsClickListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }
}
