/*
 * Handles a click on one of the two quality rows of BandwidthSettingsFragment by asking its view
 * model to start the matching selection.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;

import com.heapanalytics.android.internal.HeapInternal;

public final class LayoutClickListener implements View.OnClickListener {
    public final int id;
    /**
     * Must be a BandwidthSettingsFragment, because it is cast that way on every click.
     */
    public final Object target;

    // The id selects which quality setting the click opens
    public LayoutClickListener(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Id 0 starts the meeting quality choice and id 1 the cellular one, each after reporting
        // the click. Any other id throws NullPointerException.
        switch (this.id) {
            case 0:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                BandwidthSettingsFragment.viewModelOf((BandwidthSettingsFragment) this.target).selectMeetingQuality();
                return;
            case 1:
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                BandwidthSettingsFragment.viewModelOf((BandwidthSettingsFragment) this.target).selectCellularQuality();
                return;
            default:
                throw null;
        }
    }
}
