/*
 * The app's entry screen. If the view model reports a logged-in user, onCreateView navigates
 * straight to the main content and returns no view. Otherwise it inflates the layout, whose Start
 * and Join buttons get StartClickListener instances, and the options menu offers a settings item.
 * The login state is sent to analytics every time the view is requested. Views are found through
 * findCachedView, which caches them by id until onDestroyView clears the cache.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentViewModelLazyKt;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.features.viewmodels.StartViewModel;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;

public final class StartFragment extends BaseMeetingFragment {
    private final Lazy viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(StartViewModel.class), new ViewModelLazyFactory(24, new OwnerProvider(this)), DefaultFactory.INSTANCE);

    public StartFragment() {
        super(R.layout.fragment_start, null, null, null, false, 22, null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without this call the framework would not invoke onCreateOptionsMenu or
        // onOptionsItemSelected, so the settings item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The first getValue creates the view model here, and the login state is tracked before
        // the branch, so it is recorded in both cases.
        ScreenTracker.instance.trackLoginState(((StartViewModel) this.viewModelLazy.getValue()).isLoggedIn());
        if (((StartViewModel) this.viewModelLazy.getValue()).isLoggedIn()) {
            NavigationHelper.navigate(this, R.id.action_to_mainContentFragment, null, null, null, 14);
            // Returning null gives the fragment no view, so the framework skips onViewCreated and
            // no button listeners are set.
            return null;
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false for other items leaves them for other handlers.
        if (menuItem.getItemId() != R.id.settings_item) {
            return false;
        }
        // Navigation is requested before the analytics event is tracked.
        NavigationHelper.navigate(this, R.id.action_to_nav_settings, null, null, null, 14);
        ScreenTracker.instance.trackEvent("Mobile App - Start screen - Tap Settings", null);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.instance.trackScreen(this, "start_screen");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((Button) findCachedView(R.id.startBtn)).setOnClickListener(new StartClickListener(0, this));
        ((Button) findCachedView(R.id.joinBtn)).setOnClickListener(new StartClickListener(1, this));
    }

    private HashMap viewCache;

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Works like SettingsFragment.findCachedView: a cache miss looks the id up under the root view
     * and stores the result, and it returns null without caching when there is no root view.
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
