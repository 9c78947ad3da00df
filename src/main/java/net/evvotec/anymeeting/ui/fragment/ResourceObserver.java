/*
 * Applies Resource-wrapped values from LoginViewModel to LoginFragment, with the index choosing
 * the action. Index 0 loads a URL into the web view, 1 and 2 set or clear the error on the email
 * or password layout, 3 shows a toast, and 4 shows a message dialog. Values are read through
 * getContent. When there is no content, cases 1 and 2 clear their error, while the other cases do
 * nothing. Owner must be a LoginFragment whose view exists.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.webkit.WebView;

import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.common.Resource;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.widgets.dialogs.MessageDialog;

public final class ResourceObserver<T> implements Observer {
    public final int index;
    public final Object owner;

    public ResourceObserver(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object value) {
        if(this.index != 0) {
            // Starting at null means that a missing resource or missing content in cases 1 and 2
            // passes null to setError, which clears the error.
            String error = null;
            switch(this.index) {
                case 1: {
                    Resource resource = (Resource)value;
                    TextInputLayout emailLayout = (TextInputLayout)((LoginFragment)this.owner).findCachedView(R.id.emailLayout);
                    Intrinsics.checkNotNullExpressionValue(emailLayout, "emailLayout");
                    if(resource != null) {
                        String content = (String)resource.getContent();
                        if(content != null) {
                            TextInputEditText emailEditText = (TextInputEditText)((LoginFragment)this.owner).findCachedView(R.id.emailEditText);
                            Intrinsics.checkNotNullExpressionValue(emailEditText, "emailEditText");
                            // A new email error also moves focus to the email field and shows the
                            // keyboard.
                            NavigationHelper.focusAndShowKeyboard(emailEditText);
                            error = content;
                        }
                    }

                    emailLayout.setError(error);
                    return;
                }
                case 2: {
                    Resource resource = (Resource)value;
                    TextInputLayout passwordLayout = (TextInputLayout)((LoginFragment)this.owner).findCachedView(R.id.passwordLayout);
                    Intrinsics.checkNotNullExpressionValue(passwordLayout, "passwordLayout");
                    if(resource != null) {
                        String content = (String)resource.getContent();
                        if(content != null) {
                            TextInputEditText passwordEditText = (TextInputEditText)((LoginFragment)this.owner).findCachedView(R.id.passwordEditText);
                            Intrinsics.checkNotNullExpressionValue(passwordEditText, "passwordEditText");
                            // Likewise, a password error focuses the password field and shows the
                            // keyboard.
                            NavigationHelper.focusAndShowKeyboard(passwordEditText);
                            error = content;
                        }
                    }

                    passwordLayout.setError(error);
                    return;
                }
                case 3: {
                    Resource resource = (Resource)value;
                    if(resource != null) {
                        String message = (String)resource.getContent();
                        if(message != null) {
                            Context context = ((LoginFragment)this.owner).getContext();
                            // No toast is shown when the fragment has no context.
                            if(context != null) {
                                NavigationHelper.showToast(context, message);
                            }
                        }
                    }

                    return;
                }
                case 4: {
                    Resource resource = (Resource)value;
                    if(resource != null) {
                        String message = (String)resource.getContent();
                        if(message != null) {
                            Context context = ((LoginFragment)this.owner).getContext();
                            if(context != null) {
                                // The dialog is built with the application context and shown on
                                // the parent fragment manager under a fixed tag.
                                Context applicationContext = context.getApplicationContext();
                                if(applicationContext != null) {
                                    MessageDialog.Companion.newInstance(MessageDialog.Companion, applicationContext, null, message, null, null, null, null, R.string.ok, null, null, null, null, 3962)
                                            .show(((LoginFragment)this.owner).getParentFragmentManager(), "DIALOG_TAG");
                                }
                            }
                        }
                    }

                    return;
                }
                default: {
                    break;
                }
            }

            // Indices outside 0 to 4 reach this line and throw.
            throw null;
        }

        String url = (String)((Resource)value).getContent();
        if(url != null) {
            // The web view is configured only for a non-blank URL, but a blank URL is still passed
            // to loadUrl.
            if(!StringsKt.isBlank(url)) {
                LoginFragment.configureWebViewOf(((LoginFragment)this.owner));
            }

            ((WebView)((LoginFragment)this.owner).findCachedView(R.id.webView)).loadUrl(url);
        }
    }
}
