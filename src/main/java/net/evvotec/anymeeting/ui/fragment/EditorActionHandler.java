/*
 * Handles the keyboard action key in LoginFragment's email field (index 0) and password field
 * (index 1). Both indices behave the same: they call the view model's onNextClicked, but only when
 * the action is IME_ACTION_NEXT.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import net.evvotec.anymeeting.ui.viewmodel.login.LoginViewModel;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
    public final int index;
    public final Object owner;

    public EditorActionHandler(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean flag = false;
        if(this.index != 0) {
            if(this.index != 1) {
                throw null;
            }
            else {
                LoginViewModel viewModel = LoginFragment.getViewModelOf(((LoginFragment)this.owner));
                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    viewModel.onNextClicked();
                    flag = true;
                }
            }
        }
        else {
            LoginViewModel viewModel = LoginFragment.getViewModelOf(((LoginFragment)this.owner));
            if(actionId == EditorInfo.IME_ACTION_NEXT) {
                viewModel.onNextClicked();
                flag = true;
            }
        }

        // True marks the event as consumed only for IME_ACTION_NEXT, and every other action is
        // left to default handling; an index other than 0 or 1 throws.
        return flag;
    }
}
