package net.evvotec.anymeeting.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.heapanalytics.android.internal.HeapInternal;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;

/**
 * One class serves three Boolean observers; type picks the branch, and target must be a
 * LobbyLockFragment. A null value fails when unboxed.
 */
public final class StateObserver<T> implements Observer<T> {
    // 0: connected, 1: join request declined, 2: lobby closed
    public final int type;

    public final Object target;

    public StateObserver(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(T t) {
        int i = this.type;
        if (i == 0) {
            Boolean isConnected = (Boolean) t;
            // Only true navigates, so a later false does nothing.
            if (isConnected.booleanValue()) {
                NavigationHelper.navigate$default((LobbyLockFragment) this.target, R.id.action_lobbyLockFragment_to_meetingFragment, null, null, null, 14);
            }
        } else if (i == 1) {
            Boolean isDeclined = (Boolean) t;
            if (isDeclined.booleanValue()) {
                LobbyLockFragment lobbyLockFragment = (LobbyLockFragment) this.target;
                LobbyLockFragment.setScreenName(lobbyLockFragment, "waiting_room_join_request_declined");
                ScreenTracker screenTracker = ScreenTracker.INSTANCE;
                screenTracker.trackScreen(lobbyLockFragment, LobbyLockFragment.getScreenName(lobbyLockFragment));
                ((LottieAnimationView) ((LobbyLockFragment) this.target).findCachedView(R.id.progressAnimation)).k();
                LottieAnimationView lottieAnimationView = (LottieAnimationView) ((LobbyLockFragment) this.target).findCachedView(R.id.progressAnimation);
                // 4 is View.INVISIBLE, which keeps the animation's space in the layout so the icon
                // and text stay where they are.
                lottieAnimationView.setVisibility(4);
                ((ImageView) ((LobbyLockFragment) this.target).findCachedView(R.id.mainIcon)).setImageResource(R.drawable.ic_lobby_lock_declined);
                HeapInternal.suppress_android_widget_TextView_setText((TextView) ((LobbyLockFragment) this.target).findCachedView(R.id.titleText), R.string.join_request_declined_title);
                HeapInternal.suppress_android_widget_TextView_setText((TextView) ((LobbyLockFragment) this.target).findCachedView(R.id.descText), R.string.join_request_declined_subtitle);
                TextView textView = (TextView) ((LobbyLockFragment) this.target).findCachedView(R.id.messageText);
                // 8 is View.GONE, which hides any host message shown earlier.
                textView.setVisibility(8);
            }
        } else if (i == 2) {
            Boolean isQuit = (Boolean) t;
            if (isQuit.booleanValue()) {
                // The event is logged before closing, while the fragment is still shown.
                ScreenTracker.logEvent$default(ScreenTracker.INSTANCE, "Mobile App - Lobby - Close Lobby", false, null, 6);
                NavigationHelper.close((LobbyLockFragment) this.target);
            }
        } else {
            throw null;
        }
    }
}
