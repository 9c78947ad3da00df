/*
 * One Observer class serving four of ProfileFragment's LiveData streams, with kind choosing the
 * stream: 0 loads the avatar URL into attendeeAvatar, and 1 to 3 set the name, meeting URL and
 * phone text. Each change looks up its view through the fragment's findCachedView, so repeated
 * updates reuse the same view object.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.heapanalytics.android.internal.HeapInternal;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

public final class ProfileLiveDataObserver<T> implements Observer {
    /**
     * Fixed at construction; in every branch the incoming value is cast to String.
     */
    public final int kind;
    public final Object target;

    public ProfileLiveDataObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        int currentKind = this.kind;
        if (currentKind == 0) {
            String str = (String) obj;
            ImageView imageView = (ImageView) ((ProfileFragment) this.target).findCachedView(R.id.attendeeAvatar);
            // The URL is passed to loadAvatar as it is, including null.
            NavigationHelper.loadAvatar(imageView, str);
        } else if (currentKind == 1) {
            String str2 = (String) obj;
            TextView textView = (TextView) ((ProfileFragment) this.target).findCachedView(R.id.name);
            HeapInternal.suppress_android_widget_TextView_setText(textView, str2);
        } else if (currentKind == 2) {
            String str3 = (String) obj;
            TextView textView2 = (TextView) ((ProfileFragment) this.target).findCachedView(R.id.meetingUrl);
            HeapInternal.suppress_android_widget_TextView_setText(textView2, str3);
        } else if (currentKind == 3) {
            String str4 = (String) obj;
            TextView textView3 = (TextView) ((ProfileFragment) this.target).findCachedView(R.id.phone);
            HeapInternal.suppress_android_widget_TextView_setText(textView3, str4);
        } else {
            throw null;
        }
    }
}
