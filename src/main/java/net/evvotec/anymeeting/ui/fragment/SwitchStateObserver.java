/*
 * Copies a Boolean flag from the view model's LiveData onto one of the three switches of
 * AdvancedSettingsFragment.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.Switch;

import androidx.lifecycle.Observer;

import net.intermedia.newmeeting.R;

public final class SwitchStateObserver<T> implements Observer {
    /**
     * Must be an AdvancedSettingsFragment, because it is cast that way on each value.
     */
    public final Object target;
    // Selects which switch this observer updates
    public final int id;

    public SwitchStateObserver(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        // Id 0 drives the DSCP switch, id 1 the ICE transports switch and id 2 the hardware echo
        // canceler switch. Any other id throws NullPointerException.
        switch (this.id) {
            case 0:
                Boolean dscpEnabled = (Boolean) value;
                Switch dscpSwitch = (Switch) ((AdvancedSettingsFragment) this.target)._$_findCachedViewById(R.id.dscp);
                // A null value fails when it is unboxed. setChecked fires the switch's check
                // listener only when the state actually changes.
                dscpSwitch.setChecked(dscpEnabled.booleanValue());
                return;
            case 1:
                Boolean iceTransportsEnabled = (Boolean) value;
                Switch iceTransportsSwitch = (Switch) ((AdvancedSettingsFragment) this.target)._$_findCachedViewById(R.id.iceTransports);
                iceTransportsSwitch.setChecked(iceTransportsEnabled.booleanValue());
                return;
            case 2:
                Boolean echoCancelerEnabled = (Boolean) value;
                Switch echoCancelerSwitch = (Switch) ((AdvancedSettingsFragment) this.target)._$_findCachedViewById(R.id.hardwareEchoCanceler);
                echoCancelerSwitch.setChecked(echoCancelerEnabled.booleanValue());
                return;
            default:
                throw null;
        }
    }
}
