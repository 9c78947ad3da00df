/*
 * Shows three switches and a debug settings entry, keeping each switch in step with a Boolean
 * LiveData of the view model. On view creation, SwitchStateObserver copies the DSCP, ICE
 * transports and hardware echo canceler flags onto the switches. SwitchCheckListener sends the
 * user's toggles back to the matching setter, and both pick their switch by the same id from 0 to
 * 2. Views come from a per-view cache that onDestroyView empties. The debug entry appears only
 * when the view model allows it and opens the debug settings screen.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;

import com.heapanalytics.android.internal.HeapInternal;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;
import net.evvotec.anymeeting.ui.viewmodel.settings.AdvancedSettingsViewModel;

public final class AdvancedSettingsFragment extends BaseMeetingFragment {
    /**
     * Maps view ids to views found in the current view only. The map is created on the first
     * lookup.
     */
    private HashMap _$_findViewCache;
    /**
     * Created on first use with the fragment's default factory, through the OwnerProvider that
     * wraps this fragment.
     */
    private final Lazy viewModelDelegate;

    public AdvancedSettingsFragment() {
        super(R.layout.fragment_settings_advanced, null,null, null, true, 14, null);
        OwnerProvider ownerProvider = new OwnerProvider(this);
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AdvancedSettingsViewModel.class), new ViewModelLazyFactory(0, ownerProvider), DefaultFactory.FRAGMENT);
    }

    /**
     * Static accessor for the observers and listeners in this package, which hold the fragment
     * only as an Object.
     */
    public static final AdvancedSettingsViewModel viewModelOf(AdvancedSettingsFragment fragment) {
        return fragment.getViewModel();
    }

    private final AdvancedSettingsViewModel getViewModel() {
        return (AdvancedSettingsViewModel) this.viewModelDelegate.getValue();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for the id, or finds it in the current root and caches it. Returns
     * null before the view exists and after it is destroyed. A lookup that finds nothing stores
     * null, so the next call searches again.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied so that a recreated view is never handed views that belonged to the destroyed
        // one.
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, so each return to this screen is counted again.
        ScreenTracker.INSTANCE.trackScreen(this, "advanced_settings");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Observers are tied to the view lifecycle, so they stop with the view and are not added a
        // second time when the view is recreated.
        getViewModel().getDscpEnabled().observe(getViewLifecycleOwner(), new SwitchStateObserver(0, this));
        getViewModel().getIceTransportsEnabled().observe(getViewLifecycleOwner(), new SwitchStateObserver(1, this));
        getViewModel().getHardwareEchoCancelerEnabled().observe(getViewLifecycleOwner(), new SwitchStateObserver(2, this));
        ((Switch) _$_findCachedViewById(R.id.dscp)).setOnCheckedChangeListener(new SwitchCheckListener(0, this));
        ((Switch) _$_findCachedViewById(R.id.iceTransports)).setOnCheckedChangeListener(new SwitchCheckListener(1, this));
        ((Switch) _$_findCachedViewById(R.id.hardwareEchoCanceler)).setOnCheckedChangeListener(new SwitchCheckListener(2, this));
        // The check runs once per view creation.
        TextView debugSettings = (TextView) _$_findCachedViewById(R.id.debugSettings);
        debugSettings.setVisibility(getViewModel().isDebugSettingsAvailable() ? View.VISIBLE : View.GONE);
        ((TextView) _$_findCachedViewById(R.id.debugSettings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Reports the click to the analytics library before navigating.
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                NavigationHelper.navigate(AdvancedSettingsFragment.this, R.id.action_advancedSettingsFragment_to_debugSettingsFragment, null, null, null, 14);
            }
        });
    }
}
