/*
 * Shows the waiting screen after a join request is sent, and reacts to the lobby view model's
 * connection, decline, quit and host-message state. onStart reports the current screen name and a
 * join-request event to analytics. onViewCreated registers observers tied to the view lifecycle. A
 * host message switches the screen name, reports it again and fills the description and message
 * texts. Views are found through a cache that fills on demand and is cleared in onDestroyView.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import com.heapanalytics.android.internal.HeapInternal;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;
import net.evvotec.anymeeting.ui.viewmodel.lobby.LobbyLockViewModel;

public final class LobbyLockFragment extends BaseMeetingFragment {
    /**
     * Starts as the join-request name. The host-message observer replaces it, so any later onStart
     * reports the replaced name.
     */
    private String screenName = "waiting_room_join_request_sent";
    private final Lazy viewModelLazy;
    // Views already looked up, keyed by view id
    private HashMap viewCache;

    public LobbyLockFragment() {
        super(R.layout.fragment_lock_await, null, null, Integer.valueOf(R.drawable.ic_toolbar_close), false, 22, null);
        // The view model is only built the first time getViewModel calls getValue, not in this
        // constructor.
        viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LobbyLockViewModel.class), new ViewModelLazyFactory(9, new OwnerProvider(this)), DefaultFactory.INSTANCE);
    }

    /**
     * These static accessors let the anonymous message observer read and write the private screen
     * name.
     */
    public static final String getScreenName(LobbyLockFragment fragment) {
        return fragment.screenName;
    }

    public static final void setScreenName(LobbyLockFragment fragment, String screenName) {
        fragment.screenName = screenName;
    }

    private final LobbyLockViewModel getViewModel() {
        return (LobbyLockViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Looks up the id in the cache first. On a miss it searches the root view and stores the
     * result. Returns null without caching when no view exists yet.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops a recreated view from getting views from the destroyed hierarchy out
        // of the cache.
        clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker screenTracker = ScreenTracker.INSTANCE;
        screenTracker.trackScreen(this, this.screenName);
        screenTracker.trackEvent("Mobile App - Lobby - Join Request Sent Shown", null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Each observer is bound to the view lifecycle owner, so it stops with the view and is
        // registered again on the next onViewCreated.
        getViewModel().isConnected().observe(getViewLifecycleOwner(), new StateObserver(0, this));
        getViewModel().isDeclined().observe(getViewLifecycleOwner(), new StateObserver(1, this));
        getViewModel().isQuit().observe(getViewLifecycleOwner(), new StateObserver(2, this));
        getViewModel().getWaitingRoomMessage().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override // androidx.lifecycle.Observer
            public void onChanged(String message) {
                // A null message leaves the texts and the screen name as they were.
                if (message != null) {
                    LobbyLockFragment.setScreenName(LobbyLockFragment.this, "waiting_room_message_from_host");
                    ScreenTracker screenTracker = ScreenTracker.INSTANCE;
                    LobbyLockFragment lobbyLockFragment = LobbyLockFragment.this;
                    screenTracker.trackScreen(lobbyLockFragment, LobbyLockFragment.getScreenName(lobbyLockFragment));
                    HeapInternal.suppress_android_widget_TextView_setText((TextView) LobbyLockFragment.this.findCachedView(R.id.descText),
                            R.string.join_request_host_message_title);
                    TextView textView = (TextView) LobbyLockFragment.this.findCachedView(R.id.messageText);
                    HeapInternal.suppress_android_widget_TextView_setText(textView, message);
                    // The declined branch of StateObserver sets it to GONE again.
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Host messages are shown through getWaitingRoomMessage above. This observer only marks
        // the matching items handled.
        getViewModel().getWaitingRoomItems().observe(getViewLifecycleOwner(), WaitingRoomMessageObserver.INSTANCE);
    }
}
