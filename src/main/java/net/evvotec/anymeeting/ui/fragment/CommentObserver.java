/*
 * Copies a comment string from LiveData into one of the two comment rows of
 * BandwidthSettingsFragment, the row being chosen by id.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.heapanalytics.android.internal.HeapInternal;

import net.intermedia.newmeeting.R;

public final class CommentObserver<T> implements Observer {
    public final int id;
    /**
     * Must be a BandwidthSettingsFragment, because it is cast that way on every value.
     */
    public final Object target;

    // The id selects which comment view this observer updates
    public CommentObserver(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        // Id 0 fills the meeting quality comment and id 1 the cellular one. Any other id throws
        // NullPointerException when the first value arrives.
        switch (this.id) {
            case 0:
                String meetingQuality = (String) value;
                TextView meetingQualityComment = (TextView) ((BandwidthSettingsFragment) this.target)._$_findCachedViewById(R.id.meetingQualityComment);
                HeapInternal.suppress_android_widget_TextView_setText(meetingQualityComment, meetingQuality);
                return;
            case 1:
                String cellularQuality = (String) value;
                TextView cellularQualityComment = (TextView) ((BandwidthSettingsFragment) this.target)._$_findCachedViewById(R.id.cellularQualityComment);
                HeapInternal.suppress_android_widget_TextView_setText(cellularQualityComment, cellularQuality);
                return;
            default:
                throw null;
        }
    }
}
