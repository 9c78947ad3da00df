/*
 * One listener class serves three LoginFragment buttons and picks its action from the index given
 * at construction. 0 asks the login view model to advance, 1 opens the forgot-password page built
 * from a string resource and the base host, and 2 navigates to the sign-up screen. Each branch
 * first reports the click to the analytics capture hook and then casts owner to LoginFragment, so
 * owner must be one.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.view.View;

import androidx.navigation.ActionOnlyNavDirections;

import com.heapanalytics.android.internal.HeapInternal;

import kotlin.jvm.internal.Intrinsics;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.EnvConfig;
import net.evvotec.anymeeting.data.datasource.calls.CallActions;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

public final class ClickHandler implements View.OnClickListener {
    /**
     * LoginFragment wires 0 to the Next button, 1 to forgot password and 2 to register; any other
     * value makes onClick throw.
     */
    public final int index;
    public final Object owner;

    public ClickHandler(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if(this.index != 0) {
            if(this.index != 1) {
                if(this.index != 2) {
                    throw null;
                }
                else {
                    HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                    NavigationHelper.navigate(((LoginFragment)this.owner), new ActionOnlyNavDirections(R.id.action_loginFragment_to_signUpFragment), null, null, 6);
                }
            }
            else {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                Context context = ((LoginFragment)this.owner).getContext();
                // A detached fragment has no context, and then the forgot-password click does
                // nothing.
                if(context != null) {
                    String url = context.getString(R.string.forgot_password_url, EnvConfig.getBASE_HOST());
                    Intrinsics.checkNotNullExpressionValue(url, "getString(R.string.forgo\u2026url, EnvConfig.BASE_HOST)");
                    CallActions.openUrl(context, url);
                }
            }

            return;
        }

        HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
        LoginFragment.getViewModelOf(((LoginFragment)this.owner)).onNextClicked();
    }
}
