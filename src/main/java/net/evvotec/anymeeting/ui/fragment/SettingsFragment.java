/*
 * Runs the settings screen. It fills in the version label, shows the sign-out row only for a
 * logged-in user, gives six rows a SettingsClickListener chosen by index, and observes the view
 * model's navigation and message streams for the lifetime of the view. The view model is created
 * lazily and reached through getViewModel, or through getViewModelOf from the listener. Views are
 * found through findCachedView, which caches them by id until onDestroyView clears the cache.
 * Logout is confirmed in a dialog, and its "logout" result reaches onResultReceived, which records
 * analytics and then calls logout on the view model.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import com.heapanalytics.android.internal.HeapInternal;
import com.heapanalytics.android.internal.t0;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import timber.log.Timber;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.common.Event;
import net.evvotec.anymeeting.ui.features.viewmodels.SettingsViewModel;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;

public final class SettingsFragment extends BaseMeetingFragment {
    /**
     * Request code that SettingsClickListener case 4 passes when it shows the logout dialog.
     */
    public static final int DIALOG_REQUEST_CODE = 0;
    /**
     * The view model is built on the first getValue call, not when the fragment is constructed.
     */
    private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(SettingsViewModel.class), new ViewModelLazyFactory(22, new OwnerProvider(this)), DefaultFactory.INSTANCE);

    public SettingsFragment() {
        super(R.layout.fragment_settings, null, null, null, true, 14, null);
    }

    /**
     * Static accessor that lets SettingsClickListener reach the private getViewModel.
     */
    public static final SettingsViewModel getViewModelOf(SettingsFragment settingsFragment) {
        return settingsFragment.getViewModel();
    }

    @Override
    public void onResultReceived(String str, Bundle bundle) {
        // Only the "logout" result key is handled; any other key is ignored.
        if (str.equals("logout")) {
            // The logout event is tracked, with its parameters written by AnalyticsMethodBundle,
            // before the view model's logout runs.
            ScreenTracker.instance.trackEvent("logout", AnalyticsMethodBundle.INSTANCE);
            Timber.d("Analytics reset identity");
            t0.k();
            getViewModel().logout();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache after the view is destroyed stops findCachedView from returning views
        // of the old layout once a new view is created.
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to the screen records it again.
        ScreenTracker.instance.trackScreen(this, "settings_screen");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView textView = (TextView) findCachedView(R.id.versionLabel);
        HeapInternal.suppress_android_widget_TextView_setText(textView, getString(R.string.settings_version, "1.218.0"));
        // When the user is not logged in, the sign-out label keeps whatever visibility the layout
        // gives it.
        if (getViewModel().isLoggedIn()) {
            TextView textView2 = (TextView) findCachedView(R.id.signOutLabel);
            NavigationHelper.setVisible(textView2, true);
        }
        // The observers are tied to the view's lifecycle, so they detach in onDestroyView and the
        // next onViewCreated registers a fresh pair.
        getViewModel().navigationEvents().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                // Navigation values arrive as plain Integer destination ids, not wrapped in Event.
                Integer id = (Integer) o;
                NavigationHelper.navigate(SettingsFragment.this, id, null, null, null, 14);
            }
        });
        getViewModel().messageEvents().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                // A null content skips the message, and a missing context skips it as well.
                Number number = (Integer) ((Event) o).getContentIfNotHandled();
                if (number != null) {
                    int intValue = number.intValue();
                    Context context = SettingsFragment.this.getContext();
                    if (context != null) {
                        NavigationHelper.showMessage(context, intValue);
                    }
                }
            }
        });
        ((TextView) findCachedView(R.id.advancedSettings)).setOnClickListener(new SettingsClickListener(0, this));
        ((TextView) findCachedView(R.id.bandwidthSettings)).setOnClickListener(new SettingsClickListener(1, this));
        ((TextView) findCachedView(R.id.sendReportLabel)).setOnClickListener(new SettingsClickListener(2, this));
        TextView textView3 = (TextView) findCachedView(R.id.help);
        // The help entry is shown whatever the layout sets.
        textView3.setVisibility(View.VISIBLE);
        ((TextView) findCachedView(R.id.help)).setOnClickListener(new SettingsClickListener(3, this));
        ((TextView) findCachedView(R.id.signOutLabel)).setOnClickListener(new SettingsClickListener(4, this));
        ((TextView) findCachedView(R.id.versionLabel)).setOnClickListener(new SettingsClickListener(5, this));
    }

    private final SettingsViewModel getViewModel() {
        return (SettingsViewModel) this.viewModelLazy.getValue();
    }

    private HashMap viewCache;

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Builds the map lazily, then returns the cached view or looks it up under the root view and
     * stores it. For example, the first versionLabel lookup calls findViewById and the later one
     * in onViewCreated is served from the map. With no root view it returns null and caches
     * nothing. An id absent from the layout stores null, which the next call treats as a miss and
     * looks up again.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
}
