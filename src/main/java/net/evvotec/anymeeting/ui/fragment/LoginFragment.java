/*
 * Hosts the login screen, with email and password fields, a web view and several buttons, all
 * driven by a LoginViewModel that is created lazily through createViewModelLazy. onViewCreated
 * feeds user input into the view model through text watchers and editor-action and click handlers.
 * It also binds each view-model LiveData back to the views through small observer classes that
 * pick their behaviour by an index. Views are looked up through findCachedView, a per-fragment map
 * that clearViews empties in onDestroyView so a new view hierarchy is never served views from the
 * old one. When the view model publishes a navigation bundle, the fragment either navigates onward
 * or hands the bundle to an activity implementing LoginResultListener.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.LoginResultListener;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;
import net.evvotec.anymeeting.ui.viewmodel.login.LoginViewModel;

public final class LoginFragment extends BaseMeetingFragment {
    // Views looked up by id, cached until the view hierarchy is destroyed.
    private HashMap views;
    /**
     * Resolved on the first getValue call, with OwnerProvider wrapping this fragment and
     * DefaultFactory as the factory inputs; every access goes through getViewModel.
     */
    private final Lazy viewModel;

    public LoginFragment() {
        super(R.layout.fragment_login, null, null, null, false, 30, null);
        OwnerProvider ownerProvider = new OwnerProvider(this);
        DefaultFactory defaultFactory = DefaultFactory.INSTANCE;
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LoginViewModel.class), new ViewModelLazyFactory(10, ownerProvider), defaultFactory);
    }

    /**
     * These static bridges let the listener and observer classes reach private members, and each
     * one just forwards to the instance method.
     */
    public static final void configureWebViewOf(LoginFragment $this) {
        $this.configureWebView();
    }

    public static final LoginViewModel getViewModelOf(LoginFragment $this) {
        return $this.getViewModel();
    }

    public static final void proceedOf(LoginFragment $this) {
        $this.proceedToNext();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private final void configureWebView() {
        // This needs a live view hierarchy, because findCachedView returns null before
        // onCreateView or after onDestroyView and the result is dereferenced at once. JavaScript
        // is enabled, cached content is preferred over the network even when stale, and page
        // loading is routed through the view model's WebViewClient.
        WebView view = ((WebView)this.findCachedView(R.id.webView));
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        view.setWebViewClient(this.getViewModel().getWebViewClient());
    }

    private final LoginViewModel getViewModel() {
        return (LoginViewModel)this.viewModel.getValue();
    }

    private final void proceedToNext() {
        // An activity that implements LoginResultListener gets no navigation here; it receives the
        // result through onLoginResult in the navigation-bundle observer instead.
        if(!(this.getActivity() instanceof LoginResultListener)) {
            NavigationHelper.navigate(this, R.id.action_loginFragment_proceed_next, null, null, null, 14);
        }
    }

    @Override
    public void clearViews() {
        // Called from onDestroyView. Dropping the entries makes findCachedView look views up again
        // in the next hierarchy, and a fragment that never cached anything finds null and does
        // nothing.
        HashMap views = this.views;
        if(views != null) {
            views.clear();
        }
    }

    public View findCachedView(int id) {
        // The map is created lazily on the first lookup.
        if(this.views == null) {
            this.views = new HashMap();
        }

        // On a miss it falls back to getView().findViewById and stores the result even when null;
        // a stored null reads back as a miss, so that lookup repeats on the next call.
        View view = (View)this.views.get(Integer.valueOf(id));
        if(view == null) {
            view = this.getView();
            // With no view hierarchy nothing is cached and null is returned.
            if(view == null) {
                return null;
            }

            view = view.findViewById(id);
            this.views.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // When the view model says login can be skipped, the fragment moves on at once and returns
        // no view, so onViewCreated and all of its wiring never run.
        if(this.getViewModel().shouldSkipLogin()) {
            this.proceedToNext();
            return null;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after super so the cache is emptied once the hierarchy is gone; observers
        // bound to the view lifecycle owner are removed by LiveData when that owner is destroyed.
        this.clearViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // Stores the web view's history in outState so that onViewCreated can restore it after
        // recreation; when there is no view, nothing is saved.
        WebView webView = (WebView)this.findCachedView(R.id.webView);
        if(webView != null) {
            webView.saveState(outState);
        }
    }

    public void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops, using the password field as the anchor; this
        // is skipped when the view is gone.
        TextInputEditText passwordEditText = (TextInputEditText)this.findCachedView(R.id.passwordEditText);
        if(passwordEditText != null) {
            NavigationHelper.hideKeyboard(passwordEditText);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        TextView buttonRegister = (TextView)this.findCachedView(R.id.buttonRegister);
        Intrinsics.checkNotNullExpressionValue(buttonRegister, "buttonRegister");
        // The register hint string is parsed as HTML before it is shown.
        HeapInternal.suppress_android_widget_TextView_setText(((TextView)buttonRegister), Html.fromHtml(this.getString(R.string.register_hint)));
        ComponentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        LifecycleOwner owner = this.getViewLifecycleOwner();
        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed;
        // its enabled state is then driven by VisibilityObserver index 6.
        activity.getOnBackPressedDispatcher().addCallback(owner, this.getViewModel().getBackPressedCallback());
        if(savedInstanceState != null) {
            WebView webView = (WebView)this.findCachedView(R.id.webView);
            Intrinsics.checkNotNullExpressionValue(webView, "webView");
            String url = webView.getUrl();
            // An empty web view after recreation gets its saved state back.
            if(url == null || StringsKt.isBlank(url)) {
                ((WebView)this.findCachedView(R.id.webView)).restoreState(savedInstanceState);
                // Runs after restoreState, so settings and the WebViewClient are applied to the
                // restored page as well.
                this.configureWebView();
            }
        }

        TextInputEditText textInputEditText = (TextInputEditText)this.findCachedView(R.id.emailEditText);
        Intrinsics.checkNotNullExpressionValue(textInputEditText, "emailEditText");
        // After each edit the full email text is pushed to the view model; the other two callbacks
        // only check their argument.
        HeapInternal.instrument_android_widget_TextView_addTextChangedListener(((TextView)textInputEditText), new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String email = String.valueOf(editable);
                LoginFragment.getViewModelOf(LoginFragment.this).onEmailChanged(email);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(s, "s");
            }
        });
        // Only on first creation is the email field prefilled from the navigation argument; after
        // recreation the text the field already holds is not overwritten.
        if(savedInstanceState == null) {
            TextInputEditText emailEditText = (TextInputEditText)this.findCachedView(R.id.emailEditText);
            HeapInternal.suppress_android_widget_TextView_setText(((TextView)emailEditText), NavigationHelper.getStringArgument(this, R.string.arg_navigation_email));
        }

        TextInputEditText textInputEditText1 = (TextInputEditText)this.findCachedView(R.id.passwordEditText);
        Intrinsics.checkNotNullExpressionValue(textInputEditText1, "passwordEditText");
        // This works like the email watcher but sends the text through onPasswordChanged.
        HeapInternal.instrument_android_widget_TextView_addTextChangedListener(((TextView)textInputEditText1), new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String password = String.valueOf(editable);
                LoginFragment.getViewModelOf(LoginFragment.this).onPasswordChanged(password);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Intrinsics.checkNotNullParameter(s, "s");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(s, "s");
            }
        });
        ((TextView)this.findCachedView(R.id.emailEditText)).setOnEditorActionListener(new net.evvotec.anymeeting.ui.fragment.EditorActionHandler(0, ((Object)this)));
        ((TextView)this.findCachedView(R.id.passwordEditText)).setOnEditorActionListener(new net.evvotec.anymeeting.ui.fragment.EditorActionHandler(1, ((Object)this)));
        // The click indices 0, 1 and 2 match the Next, forgot-password and register branches in
        // ClickHandler.
        Button buttonNext = (Button)this.findCachedView(R.id.buttonNext);
        buttonNext.setOnClickListener(new net.evvotec.anymeeting.ui.fragment.ClickHandler(0, ((Object)this)));
        TextView buttonForgotPassword = (TextView)this.findCachedView(R.id.buttonForgotPassword);
        buttonForgotPassword.setOnClickListener(new net.evvotec.anymeeting.ui.fragment.ClickHandler(1, ((Object)this)));
        TextView buttonRegister1 = (TextView)this.findCachedView(R.id.buttonRegister);
        buttonRegister1.setOnClickListener(new net.evvotec.anymeeting.ui.fragment.ClickHandler(2, ((Object)this)));
        // Every observer is bound to the view lifecycle owner rather than the fragment, so a
        // recreated view never gets updates through observers of the old one. The index picks the
        // branch in the shared observer class; for example, TextObserver 3 tracks the screen name
        // and VisibilityObserver 7 toggles the login panel.
        this.getViewModel().getScreenName().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.TextObserver<>(3, ((Object)this)));
        this.getViewModel().getLoginPanelVisible().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.VisibilityObserver<>(7, ((Object)this)));
        this.getViewModel().getWebViewVisible().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.VisibilityObserver<>(0, ((Object)this)));
        this.getViewModel().getEmailVisible().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.VisibilityObserver<>(1, ((Object)this)));
        this.getViewModel().getPasswordVisible().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.VisibilityObserver<>(2, ((Object)this)));
        // The emitted value is ignored, so any emission, whether true or false, sets the register
        // button to GONE.
        this.getViewModel().getRegisterHidden().observe(this.getViewLifecycleOwner(), new Observer() {
            public final void onChanged(Object it) {
                TextView buttonRegister = (TextView)LoginFragment.this.findCachedView(R.id.buttonRegister);
                Intrinsics.checkNotNullExpressionValue(buttonRegister, "buttonRegister");
                buttonRegister.setVisibility(View.GONE);
            }
        });
        this.getViewModel().getStsProgressVisible().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.VisibilityObserver<>(3, ((Object)this)));
        this.getViewModel().getTitle().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.TextObserver<>(0, ((Object)this)));
        this.getViewModel().getButtonText().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.TextObserver<>(1, ((Object)this)));
        // The value is cast to CharSequence and set as is, so a null subtitle clears the text.
        this.getViewModel().getSubtitle().observe(this.getViewLifecycleOwner(), new Observer() {
            public final void onChanged(Object it) {
                TextView subtitleText = (TextView)LoginFragment.this.findCachedView(R.id.subtitleText);
                Intrinsics.checkNotNullExpressionValue(subtitleText, "subtitleText");
                HeapInternal.suppress_android_widget_TextView_setText(((TextView)subtitleText), ((CharSequence)it));
            }
        });
        // Besides the second subtitle, this also changes subtitleText's line cap, as TextObserver
        // index 2 does.
        this.getViewModel().getSubtitle2().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.TextObserver<>(2, ((Object)this)));
        this.getViewModel().getEmailEnabled().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.VisibilityObserver<>(4, ((Object)this)));
        this.getViewModel().getInProgress().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.VisibilityObserver<>(5, ((Object)this)));
        // ResourceObserver indices: 0 loads the web URL, 1 and 2 set field errors, 3 shows a toast
        // and 4 shows an error dialog.
        this.getViewModel().getWebUrl().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.ResourceObserver<>(0, ((Object)this)));
        this.getViewModel().getEmailError().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.ResourceObserver<>(1, ((Object)this)));
        this.getViewModel().getPasswordError().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.ResourceObserver<>(2, ((Object)this)));
        this.getViewModel().getToastMessage().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.ResourceObserver<>(3, ((Object)this)));
        this.getViewModel().getErrorDialog().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.ResourceObserver<>(4, ((Object)this)));
        this.getViewModel().getBackPressEnabled().observe(this.getViewLifecycleOwner(), new net.evvotec.anymeeting.ui.fragment.VisibilityObserver<>(6, ((Object)this)));
        this.getViewModel().getNavigationBundle().observe(this.getViewLifecycleOwner(), new Observer() {
            public final void onChanged(Object it) {
                // A null bundle is ignored. Otherwise exactly one of two things happens: proceedOf
                // navigates when the activity is missing or is not a listener, and a listener
                // activity gets the bundle without navigation.
                if(((Bundle)it) != null) {
                    LoginFragment.proceedOf(LoginFragment.this);
                    FragmentActivity activity = LoginFragment.this.getActivity();
                    if(!(activity instanceof LoginResultListener)) {
                        activity = null;
                    }

                    LoginResultListener listener = (LoginResultListener)activity;
                    if(listener != null) {
                        listener.onLoginResult(((Bundle)it));
                    }
                }
            }
        });
    }
}
