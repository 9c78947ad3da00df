/*
 * Applies Boolean values from LoginViewModel to LoginFragment, with the index choosing what
 * changes. Index 0 is the web view, 1 the email layout, 2 the password layout with its
 * forgot-password link, and 3 the progress hint. Index 4 sets the email layout's enabled state, 5
 * swaps the Next button for a progress bar, 6 enables the back-press callback and 7 toggles the
 * login panel. Some branches use NavigationHelper.setVisible, while cases 1 and 2 set VISIBLE or
 * INVISIBLE directly; INVISIBLE keeps the view's layout space. Indices outside 0 to 7 throw.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.heapanalytics.android.internal.HeapInternal;

import kotlin.jvm.internal.Intrinsics;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

public final class VisibilityObserver<T> implements Observer {
    public final int index;
    public final Object owner;

    public VisibilityObserver(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        Boolean flag = (Boolean)value;
        switch(this.index) {
            case 0: {
                WebView webView = (WebView)((LoginFragment)this.owner).findCachedView(R.id.webView);
                Intrinsics.checkNotNullExpressionValue(webView, "webView");
                Intrinsics.checkNotNullExpressionValue(flag, "isVisible");
                NavigationHelper.setVisible(webView, flag.booleanValue());
                return;
            }
            case 1: {
                View emailLayout = (TextInputLayout)((LoginFragment)this.owner).findCachedView(R.id.emailLayout);
                Intrinsics.checkNotNullExpressionValue(emailLayout, "emailLayout");
                // False makes the email layout INVISIBLE rather than GONE, so the rows below it do
                // not move.
                emailLayout.setVisibility(flag.booleanValue() ? View.VISIBLE : View.INVISIBLE);
                return;
            }
            case 2: {
                View passwordLayout = (TextInputLayout)((LoginFragment)this.owner).findCachedView(R.id.passwordLayout);
                Intrinsics.checkNotNullExpressionValue(passwordLayout, "passwordLayout");
                passwordLayout.setVisibility(flag.booleanValue() ? View.VISIBLE : View.INVISIBLE);
                View buttonForgotPassword = (TextView)((LoginFragment)this.owner).findCachedView(R.id.buttonForgotPassword);
                Intrinsics.checkNotNullExpressionValue(buttonForgotPassword, "buttonForgotPassword");
                // The forgot-password link always shares the password layout's visibility.
                buttonForgotPassword.setVisibility(flag.booleanValue() ? View.VISIBLE : View.INVISIBLE);
                // Hiding the password section also empties the field, while showing it focuses the
                // field and raises the keyboard.
                if(!flag.booleanValue()) {
                    TextInputEditText passwordEditText = (TextInputEditText)((LoginFragment)this.owner).findCachedView(R.id.passwordEditText);
                    HeapInternal.suppress_android_widget_TextView_setText(passwordEditText, "");
                    return;
                }

                TextInputEditText passwordEditText = (TextInputEditText)((LoginFragment)this.owner).findCachedView(R.id.passwordEditText);
                Intrinsics.checkNotNullExpressionValue(passwordEditText, "passwordEditText");
                NavigationHelper.focusAndShowKeyboard(passwordEditText);
                return;
            }
            case 3: {
                TextView stsProgressHint = (TextView)((LoginFragment)this.owner).findCachedView(R.id.stsProgressHint);
                Intrinsics.checkNotNullExpressionValue(stsProgressHint, "stsProgressHint");
                Intrinsics.checkNotNullExpressionValue(flag, "isVisible");
                NavigationHelper.setVisible(stsProgressHint, flag.booleanValue());
                return;
            }
            case 4: {
                ((TextInputEditText)((LoginFragment)this.owner).findCachedView(R.id.passwordEditText)).requestFocus();
                TextInputLayout textInputLayout = (TextInputLayout)((LoginFragment)this.owner).findCachedView(R.id.emailLayout);
                Intrinsics.checkNotNullExpressionValue(textInputLayout, "emailLayout");
                Intrinsics.checkNotNullExpressionValue(flag, "isEnabled");
                textInputLayout.setEnabled(flag.booleanValue());
                return;
            }
            case 5: {
                View buttonNext = (Button)((LoginFragment)this.owner).findCachedView(R.id.buttonNext);
                Intrinsics.checkNotNullExpressionValue(buttonNext, "buttonNext");
                Intrinsics.checkNotNullExpressionValue(flag, "isInProgress");
                // The two views swap. True, meaning in progress, gives an INVISIBLE button and a
                // VISIBLE progress bar. False gives a VISIBLE button and a GONE progress bar, and
                // the button keeps its space in both states.
                buttonNext.setVisibility(!flag.booleanValue() ? View.VISIBLE : View.INVISIBLE);
                View buttonProgress = (ProgressBar)((LoginFragment)this.owner).findCachedView(R.id.buttonProgress);
                Intrinsics.checkNotNullExpressionValue(buttonProgress, "buttonProgress");
                buttonProgress.setVisibility(!flag.booleanValue() ? View.GONE : View.VISIBLE);
                return;
            }
            case 6: {
                // This is the same callback that onViewCreated registered with the back
                // dispatcher, and while enabled it intercepts back presses.
                OnBackPressedCallback backPressedCallback = LoginFragment.getViewModelOf(((LoginFragment)this.owner)).getBackPressedCallback();
                Intrinsics.checkNotNullExpressionValue(flag, "it");
                backPressedCallback.setEnabled(flag.booleanValue());
                return;
            }
            case 7: {
                View loginPanel = ((LoginFragment)this.owner).findCachedView(R.id.loginPanel);
                Intrinsics.checkNotNullExpressionValue(loginPanel, "loginPanel");
                Intrinsics.checkNotNullExpressionValue(flag, "isVisible");
                // Index 7 shows or hides the whole login panel.
                NavigationHelper.setVisible(loginPanel, flag.booleanValue());
                return;
            }
            default:
                throw null;
        }
    }
}
