/*
 * Profile screen that shows the user's avatar, name, meeting URL and phone, and lets the user
 * copy, share, join or start a meeting. Two lazily created view models back it: ProfileViewModel
 * supplies the displayed data and one-shot events, and LobbyViewModel receives the pending
 * permission when a meeting opens. onViewCreated ties every observer to the view lifecycle and
 * attaches click listeners, which call back through the static view-model accessors. Views are
 * looked up through a per-view cache that is cleared whenever the view is destroyed.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.heapanalytics.android.internal.HeapInternal;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.common.dialogs.DialogId;
import net.evvotec.anymeeting.data.datasource.calls.CallActions;
import net.evvotec.anymeeting.common.LiveDataBinder;
import net.evvotec.anymeeting.ui.MainActivity;
import net.evvotec.anymeeting.ui.event.EventLiveData;
import net.evvotec.anymeeting.ui.model.ErrorInfo;
import net.evvotec.anymeeting.ui.model.PendingPermission;
import net.evvotec.anymeeting.ui.util.PermissionRequester;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;
import net.evvotec.anymeeting.ui.viewmodel.lobby.LobbyViewModel;
import net.evvotec.anymeeting.ui.viewmodel.profile.ProfileViewModel;
import net.evvotec.anymeeting.ui.widgets.dialogs.DialogFactory;

public final class ProfileFragment extends BaseMeetingFragment {
    /**
     * Created on its first getValue(); read only through getMainViewModelOf.
     */
    private final Lazy mainViewModel;
    /**
     * Map from view id to View, allocated lazily and filled by findCachedView; it must be emptied
     * along with the view hierarchy, or it would return views from a destroyed layout.
     */
    private HashMap viewCache;
    /**
     * Same lazy pattern as mainViewModel, read through getProfileViewModel.
     */
    private final Lazy profileViewModel;

    /**
     * Static accessor for the handler classes in this package, which cannot reach the private Lazy
     * field.
     */
    public static final LobbyViewModel getMainViewModelOf(ProfileFragment fragment) {
        return (LobbyViewModel) fragment.mainViewModel.getValue();
    }

    /**
     * Exposes the private getProfileViewModel to the listener and callback classes, which hold the
     * fragment and call actions such as onCopyClicked or onStartMeeting.
     */
    public static final ProfileViewModel getProfileViewModelOf(ProfileFragment fragment) {
        return fragment.getProfileViewModel();
    }

    @Override
    public void onDialogResult(String id, Bundle data) {
        // getActivity() is null once the fragment is detached; any result is then dropped, and
        // results with other dialog ids are ignored as well.
        Context context = getActivity();
        // For MCU meetings the companion app is opened, or its store page when it is not installed
        if (context != null && Intrinsics.areEqual(id, DialogId.MCU_MEETING.name())) {
            String packageName = "com.anymeeting.meetingpro";
            if (CallActions.isAppInstalled(context, packageName)) {
                // An installed package can still lack a launchable activity, so a null intent
                // shows the no_activity_found toast instead of starting anything.
                Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntentForPackage != null) {
                    CallActions.startActivitySafely(context, launchIntentForPackage);
                } else {
                    String string = context.getString(R.string.no_activity_found);
                    NavigationHelper.showToast(context, string);
                }
            } else {
                CallActions.openInStore(context, packageName);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The signed-in user reaches Settings, and so Sign out, from here as from the start screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the settings menu; only settings_item is handled below.
        menuInflater.inflate(R.menu.settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false for other items leaves them to the default menu handling.
        if (menuItem.getItemId() != R.id.settings_item) {
            return false;
        }
        NavigationHelper.navigate(this, R.id.action_to_nav_settings, null, null, null, 14);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view hierarchy is torn down, so findCachedView searches again in the
        // next view instead of returning old views.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the screen is tracked and the profile
        // refreshed each time, not only on first display.
        ScreenTracker.INSTANCE.trackScreen(this, "profile_screen");
        getProfileViewModel().refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        boolean shouldStartMeeting;
        super.onViewCreated(view, bundle);
        // The profile load is started before the observers attach. Every observer below uses
        // getViewLifecycleOwner(), so LiveData drops them when the view is destroyed and a
        // recreated view gets fresh ones.
        getProfileViewModel().loadProfile();
        // ProfileLiveDataObserver kinds 0 to 3 route the avatar, name, meeting URL and phone text
        // to their views.
        getProfileViewModel().getAvatarUrl().observe(getViewLifecycleOwner(), new ProfileLiveDataObserver(0, this));
        getProfileViewModel().getUserName().observe(getViewLifecycleOwner(), new ProfileLiveDataObserver(1, this));
        getProfileViewModel().getMeetingUrl().observe(getViewLifecycleOwner(), new ProfileLiveDataObserver(2, this));
        getProfileViewModel().getPhoneNumberText().observe(getViewLifecycleOwner(), new ProfileLiveDataObserver(3, this));
        // The phone number, separate from the displayed phone text, decides whether the phone row
        // is clickable; a null number removes the listener.
        getProfileViewModel().getPhoneNumber().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                String phoneNumber = (String) o;
                // Inside this anonymous Observer, "this" refers to the observer, so that is what
                // PhoneClickListener receives as its second argument.
                if (phoneNumber != null) {
                    ((TextView) ProfileFragment.this.findCachedView(R.id.phone))
                            .setOnClickListener(new PhoneClickListener(phoneNumber, this));
                } else {
                    ((TextView) ProfileFragment.this.findCachedView(R.id.phone)).setOnClickListener(null);
                }
            }
        });
        // Changes to the analytics-enabled flag go to ScreenTracker through the shared
        // AnalyticsToggleFunction.
        MediatorLiveData<Boolean> analyticsEnabled = getProfileViewModel().getAnalyticsEnabled();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        LiveDataBinder.observe(analyticsEnabled, viewLifecycleOwner, AnalyticsToggleFunction.INSTANCE);
        // Each e-mail value emitted is passed to AnalyticsIdentifyFunction.
        MediatorLiveData<String> userEmail = getProfileViewModel().getUserEmail();
        LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
        LiveDataBinder.observe(userEmail, viewLifecycleOwner2, AnalyticsIdentifyFunction.INSTANCE);
        // Swaps the start-meeting title and comment: with an active meeting the row reads as
        // entering it, otherwise as starting and hosting one.
        getProfileViewModel().getHasActiveMeeting().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                Boolean hasActiveMeeting = (Boolean) o;
                // The Boolean is unboxed here, so the view model must not emit null.
                if (hasActiveMeeting) {
                    HeapInternal.suppress_android_widget_TextView_setText(
                            (TextView) ProfileFragment.this.findCachedView(R.id.startMeetingTitle),
                            R.string.profile_enter_active);
                    HeapInternal.suppress_android_widget_TextView_setText(
                            (TextView) ProfileFragment.this.findCachedView(R.id.startMeetingComment),
                            R.string.profile_enter_active_comment);
                } else {
                    HeapInternal.suppress_android_widget_TextView_setText(
                            (TextView) ProfileFragment.this.findCachedView(R.id.startMeetingTitle),
                            R.string.profile_meeting_start);
                    HeapInternal.suppress_android_widget_TextView_setText(
                            (TextView) ProfileFragment.this.findCachedView(R.id.startMeetingComment),
                            R.string.profile_host_meeting);
                }
            }
        });
        // Each PendingPermission emitted is stored on LobbyViewModel before navigating, so it is
        // already set when the meeting destination opens.
        MutableLiveData<PendingPermission> openMeeting = getProfileViewModel().getOpenMeeting();
        LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
        final class OpenMeetingHandler extends Lambda<Unit> implements Function1<PendingPermission, Unit> {
            @Override
            public Unit invoke(PendingPermission pendingPermission) {
                ProfileFragment.getMainViewModelOf(ProfileFragment.this).setPendingPermission(pendingPermission);
                NavigationHelper.navigate(ProfileFragment.this,
                        R.id.action_mainContentFragment_to_meetingFragment, null, null, null, 14);
                return Unit.INSTANCE;
            }

            OpenMeetingHandler() {
                super(1);
            }
        }
        LiveDataBinder.observe(openMeeting, viewLifecycleOwner3, new OpenMeetingHandler());
        // Each ErrorInfo event becomes a dialog built from its title, message, dialog id and
        // positive-button settings; nothing is shown if the fragment has no context.
        EventLiveData<ErrorInfo> errorEvent = getProfileViewModel().getErrorEvent();
        LifecycleOwner viewLifecycleOwner4 = getViewLifecycleOwner();
        final class ErrorDialogHandler extends Lambda<Unit> implements Function1<ErrorInfo, Unit> {
            @Override
            public Unit invoke(ErrorInfo errorInfo) {
                Context context = ProfileFragment.this.getContext();
                if (context != null) {
                    DialogFactory.Companion companion = DialogFactory.COMPANION;
                    String title = errorInfo.getTitle();
                    // A missing title becomes an empty string.
                    String titleOrEmpty = title == null ? "" : title;
                    String dialogId = errorInfo.getDialogId();
                    String message = errorInfo.getMessage();
                    // Without a custom positive-button resource, the platform's OK string is used.
                    Integer buttonTextRes = errorInfo.getPositiveButtonRes();
                    CallActions.showDialog(DialogFactory.Companion.newInstanceWithDefaults(companion,
                            context, titleOrEmpty, message, null, dialogId, null, null,
                            buttonTextRes != null ? buttonTextRes.intValue() : android.R.string.ok, null,
                            errorInfo.getPositiveButtonData(), null, null, 3432),
                            ProfileFragment.this, null, null, 0, 14);
                }
                return Unit.INSTANCE;
            }

            ErrorDialogHandler() {
                super(1);
            }
        }
        LiveDataBinder.observe(errorEvent, viewLifecycleOwner4, new ErrorDialogHandler());
        EventLiveData<String> toastEvent = getProfileViewModel().getToastEvent();
        LifecycleOwner viewLifecycleOwner5 = getViewLifecycleOwner();
        // ProfileTextConsumer action 0 shows each toast text.
        LiveDataBinder.observe(toastEvent, viewLifecycleOwner5, new ProfileTextConsumer(0, this));
        // The event's Boolean is never read: any emission tracks a "logout" event and then
        // navigates by the global logout action.
        EventLiveData<Boolean> logoutEvent = getProfileViewModel().getLogoutEvent();
        LifecycleOwner viewLifecycleOwner6 = getViewLifecycleOwner();
        final class LogoutHandler extends Lambda<Unit> implements Function1<Boolean, Unit> {
            @Override
            public Unit invoke(Boolean loggedOut) {
                ScreenTracker.INSTANCE.trackEvent("logout", LogoutEventProperties.INSTANCE);
                NavigationHelper.navigate(ProfileFragment.this, R.id.action_global_logout, null, null, null, 14);
                return Unit.INSTANCE;
            }

            LogoutHandler() {
                super(1);
            }
        }
        LiveDataBinder.observe(logoutEvent, viewLifecycleOwner6, new LogoutHandler());
        MutableLiveData<String> copyText = getProfileViewModel().getCopyText();
        LifecycleOwner viewLifecycleOwner7 = getViewLifecycleOwner();
        // Copy text goes to the clipboard (action 1) and share text to a share sheet (action 2).
        LiveDataBinder.observe(copyText, viewLifecycleOwner7, new ProfileTextConsumer(1, this));
        MutableLiveData<String> shareText = getProfileViewModel().getShareText();
        LifecycleOwner viewLifecycleOwner8 = getViewLifecycleOwner();
        LiveDataBinder.observe(shareText, viewLifecycleOwner8, new ProfileTextConsumer(2, this));
        ((ImageView) findCachedView(R.id.copyIcon)).setOnClickListener(new ProfileActionClickListener(0, this));
        ((ImageView) findCachedView(R.id.shareIcon)).setOnClickListener(new ProfileActionClickListener(1, this));
        ((LinearLayout) findCachedView(R.id.joinMeeting)).setOnClickListener(new ProfileActionClickListener(2, this));
        ((LinearLayout) findCachedView(R.id.startMeeting)).setOnClickListener(new StartMeetingClickListener(this));
        // bundle is null only on a fresh creation, not when the view is rebuilt from saved state,
        // so a restored screen does not start a meeting again.
        if (bundle == null) {
            // The start-meeting argument is consumed once so the request is not repeated
            Bundle arguments = getArguments();
            Context context = getContext();
            if (arguments == null || context == null) {
                // Without arguments or a context the flag counts as false.
                shouldStartMeeting = false;
            } else {
                // The argument key is itself a string resource, looked up through the context.
                String string = context.getString(R.string.arg_navigation_start_meeting);
                shouldStartMeeting = arguments.getBoolean(string);
                arguments.remove(string);
            }
            if (shouldStartMeeting) {
                // The request code depends on the SDK level: 301 on API 26 or higher, 302 below.
                // For example, API 29 gives 301.
                int requestCode = Build.VERSION.SDK_INT >= 26 ? 301 : 302;
                FragmentActivity activity = getActivity();
                // If the host is not MainActivity, or it has no PermissionRequester, the request
                // is skipped without notice.
                if (!(activity instanceof MainActivity)) {
                    activity = null;
                }
                MainActivity mainActivity = (MainActivity) activity;
                if (mainActivity != null) {
                    PermissionRequester permissionRequester = mainActivity.getPermissionRequester();
                    if (permissionRequester != null) {
                        // On a grant, ProfileSettingsPermissionCallback starts the meeting without
                        // recording a click action.
                        permissionRequester.requestPermission(getActivity(), requestCode,
                                new ProfileSettingsPermissionCallback(this, this));
                    }
                }
            }
        }
    }

    @Override
    public void clearViewCache() {
        // Same clearing as in onDestroyView, provided as the base-class override.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    private final ProfileViewModel getProfileViewModel() {
        return (ProfileViewModel) this.profileViewModel.getValue();
    }

    /**
     * Returns the cached view for the id, or finds it in the current root view and caches it. When
     * there is no root view it returns null without caching. A null from findViewById is stored,
     * but it reads as a miss and is searched again next time. Example: the first call for
     * R.id.phone searches the tree; the second returns the stored TextView.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        View findViewById = rootView.findViewById(viewId);
        this.viewCache.put(Integer.valueOf(viewId), findViewById);
        return findViewById;
    }

    public ProfileFragment() {
        // Inflates fragment_profile through the base constructor; the other arguments are passed
        // as given.
        super(R.layout.fragment_profile, null, null, null, false, 30, null);
        OwnerProvider ownerProvider = new OwnerProvider(this);
        DefaultFactory defaultFactory = DefaultFactory.PROFILE_VIEW_MODEL;
        // Neither view model is created here: createViewModelLazy defers creation to the first
        // getValue(), which must come after the fragment is attached.
        this.profileViewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(ProfileViewModel.class), new ViewModelLazyFactory(18, ownerProvider), defaultFactory);
        DefaultFactory defaultFactory2 = DefaultFactory.LOBBY_VIEW_MODEL;
        this.mainViewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(LobbyViewModel.class), new ViewModelLazyFactory(17, this), defaultFactory2);
    }
}
