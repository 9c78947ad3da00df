/*
 * Sends a switch toggle on AdvancedSettingsFragment to the matching view model setter, after
 * reporting the change to the analytics library.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.CompoundButton;

import com.heapanalytics.android.internal.HeapInternal;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Must be an AdvancedSettingsFragment, because it is cast that way on every change.
     */
    public final Object target;
    // Selects which setting this listener changes
    public final int id;

    public SwitchCheckListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Ids 0, 1 and 2 stand for the DSCP, ICE transports and hardware echo canceler switches,
        // in the same order as SwitchStateObserver. Any other id throws NullPointerException.
        switch (this.id) {
            case 0:
                HeapInternal.capture_android_widget_CompoundButton_OnCheckedChangeListener_onCheckedChanged(compoundButton, isChecked);
                // isChecked is passed on unchanged, so a change made by the observer's setChecked
                // also reaches this setter.
                AdvancedSettingsFragment.viewModelOf((AdvancedSettingsFragment) this.target).setDscpEnabled(isChecked);
                return;
            case 1:
                HeapInternal.capture_android_widget_CompoundButton_OnCheckedChangeListener_onCheckedChanged(compoundButton, isChecked);
                AdvancedSettingsFragment.viewModelOf((AdvancedSettingsFragment) this.target).setIceTransportsEnabled(isChecked);
                return;
            case 2:
                HeapInternal.capture_android_widget_CompoundButton_OnCheckedChangeListener_onCheckedChanged(compoundButton, isChecked);
                AdvancedSettingsFragment.viewModelOf((AdvancedSettingsFragment) this.target).setHardwareEchoCancelerEnabled(isChecked);
                return;
            default:
                throw null;
        }
    }
}
