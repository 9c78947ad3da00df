/*
 * Runs the in-meeting screen: a ViewPager2 of meeting pages tied to a TabLayout, a toolbar and
 * buttons panel, popups, dialogs and fullscreen system UI. Nearly all state lives in a
 * MeetingViewModel scoped to this fragment. onViewCreated binds its many LiveData streams to
 * views, and clicks, menu picks, dialog buttons, battery broadcasts and window-focus changes are
 * passed back to it. One dialog, one emoji popup and one options menu are kept in fields so
 * dismissPopups can close them before something else is shown. Lifecycle callbacks come in pairs:
 * onStart/onStop switch fullscreen and the battery receiver, and onResume/onPause the window-focus
 * listener. Views are looked up through findViewCached, whose cache is cleared along with the
 * view.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewGroupKt;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.common.LiveDataBinder;
import net.evvotec.anymeeting.common.Resource;
import net.evvotec.anymeeting.data.datasource.calls.CallActions;
import net.evvotec.anymeeting.data.datasource.calls.FragmentExtensions;
import net.evvotec.anymeeting.domain.model.audio.AudioDevice;
import net.evvotec.anymeeting.domain.model.audio.AudioDeviceType;
import net.evvotec.anymeeting.domain.model.notification.NotificationItem;
import net.evvotec.anymeeting.janus.data.model.MeetingEndReason;
import net.evvotec.anymeeting.janus.data.model.MeetingSettingsState;
import net.evvotec.anymeeting.ui.MainActivity;
import net.evvotec.anymeeting.ui.fragment.pager.MeetingPagerAdapter;
import net.evvotec.anymeeting.ui.fragment.pager.MeetingPagerAdapter.MeetingPage;
import net.evvotec.anymeeting.ui.fragment.pager.emoji.EmojiAdapter;
import net.evvotec.anymeeting.ui.model.BadgeInfo;
import net.evvotec.anymeeting.ui.model.DebugInfo;
import net.evvotec.anymeeting.ui.model.DialogConfig;
import net.evvotec.anymeeting.ui.model.Emoji;
import net.evvotec.anymeeting.ui.model.EmojiInfo;
import net.evvotec.anymeeting.ui.model.ErrorInfo;
import net.evvotec.anymeeting.ui.model.IdentifiableDialog;
import net.evvotec.anymeeting.ui.state.EmojiLiveData;
import net.evvotec.anymeeting.ui.state.ErrorLiveData;
import net.evvotec.anymeeting.ui.state.NavigationLiveData;
import net.evvotec.anymeeting.ui.state.VideoStateLiveData;
import net.evvotec.anymeeting.ui.state.toolbar.ToolbarIconState;
import net.evvotec.anymeeting.ui.util.PageVisibilityChangeListener;
import net.evvotec.anymeeting.ui.util.PermissionRequester;
import net.evvotec.anymeeting.ui.util.TabSelectedListenerAdapter;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.fragment.MeetingViewModel;
import net.evvotec.anymeeting.ui.widgets.BottomInsetListener;
import net.evvotec.anymeeting.ui.widgets.EmojiOverlay;
import net.evvotec.anymeeting.ui.widgets.EmojiPopup;
import net.evvotec.anymeeting.ui.widgets.NotificationsContainer;
import net.evvotec.anymeeting.ui.widgets.TopInsetListener;
import net.evvotec.anymeeting.ui.widgets.dialogs.AudioDeviceDialog;
import net.evvotec.anymeeting.ui.widgets.dialogs.ConfirmationDialog;
import net.evvotec.anymeeting.ui.widgets.dialogs.MeetingAlertDialog;
import net.evvotec.anymeeting.ui.widgets.dialogs.MeetingNoticeDialog;
import net.evvotec.anymeeting.ui.widgets.dialogs.MessageDialog;

/**
 * Also acts as the click listener of every PopupMenu it opens and as the action listener of the
 * notifications container, so menu picks and notification taps come back to the overrides below.
 */
public final class PagerMeetingFragment extends BaseMeetingFragment implements PopupMenu.OnMenuItemClickListener,
        NotificationsContainer.NotificationActionListener {
    public static final int INITIAL_VALUE = 0;

    /**
     * Last value of the view model's audio-device state. It preselects the entry in the audio
     * device dialog and names the active device in analytics, and stays null until the first value
     * arrives.
     */
    private AudioDevice audioDevice;
    /**
     * Created in onViewCreated for each new view and read by the tab strategy, the page callback
     * and the screen-share handler, so none of these may run before the view exists.
     */
    private MeetingPagerAdapter pagerAdapter;
    /**
     * Badge of the tab whose page has one, stored by the tab configuration strategy;
     * updateTabBadge returns early while it is null.
     */
    private BadgeDrawable badgeDrawable;
    /**
     * The popup, menu and dialog fields each hold the most recent one shown, and dismissPopups
     * closes whichever of them are set.
     */
    private PopupWindow emojiPopup;
    private PopupMenu optionsMenu;
    /**
     * Not every dialog ends up here: dialogs from dialogEvents and the audio device dialog are
     * shown without being stored, so dismissPopups leaves them open.
     */
    private DialogFragment dialog;
    /**
     * Maps view ids to views found under getView(); created and filled lazily by findViewCached
     * and cleared when the view is destroyed.
     */
    private HashMap viewCache;
    /**
     * Resolved on the first getValue through getViewModel; the owner producer below decides which
     * store holds the view model.
     */
    private final Lazy viewModelDelegate;
    private final BroadcastReceiver batteryReceiver;
    private final ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;
    /**
     * One instance is used as a fragment lifecycle observer and as the pager's page callback, so
     * visibility reports from both sources go through the same object.
     */
    private final PageChangeCallback pageChangeListener;
    /**
     * Enabled from creation; onResume removes it and adds it again under the view lifecycle owner.
     */
    private final OnBackPressedCallback backPressedCallback;

    /**
     * Builds every listener once per fragment instance, so the same objects can be added and
     * removed again across lifecycle callbacks without being rebuilt.
     */
    public PagerMeetingFragment() {
        super(R.layout.fragment_pager_meeting, null, null, null, false, 30, null);

        // Returning the fragment itself as the store owner scopes MeetingViewModel to this
        // fragment, not to its activity, so it is kept across view re-creation but not shared with
        // sibling fragments.
        Function0<ViewModelStoreOwner> ownerProducer = new Function0<ViewModelStoreOwner>() {
            @Override
            public ViewModelStoreOwner invoke() {
                return PagerMeetingFragment.this;
            }
        };
        viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MeetingViewModel.class),
                new ViewModelLazyFactory(16, ownerProducer), DefaultFactory.INSTANCE);

        // Receives the intents that onStart registers for; the null and action checks mean any
        // other intent is dropped instead of reaching the view model.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (action != null && Objects.equals("android.intent.action.BATTERY_CHANGED", action)) {
                        viewModelOf(PagerMeetingFragment.this).onBatteryChanged(intent);
                    }
                }
            }
        };
        // Added to the touch overlay's tree observer in onResume and removed in onPause, so focus
        // changes are reported only while the fragment is resumed.
        this.windowFocusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public final void onWindowFocusChanged(boolean hasFocus) {
                viewModelOf(PagerMeetingFragment.this).onWindowFocusChanged(hasFocus);
            }
        };
        this.pageChangeListener = new PageChangeCallback(this);
        this.backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open emoji popup consumes the first back press; only when none is showing
                // does the view model handle it.
                PopupWindow emojiPopup = getEmojiPopup(PagerMeetingFragment.this);
                if (emojiPopup != null && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                } else {
                    viewModelOf(PagerMeetingFragment.this).onBackPressed();
                }
            }
        };
    }

    /**
     * Static accessors like this one let the anonymous and nested listeners reach private members
     * of the fragment; they only read or write the field or delegate.
     */
    public static final MeetingViewModel viewModelOf(PagerMeetingFragment fragment) {
        return fragment.getViewModel();
    }

    /**
     * Dismisses the tracked dialog only when it is an IdentifiableDialog with a matching id. A
     * dialog that is not identifiable gives a null id, which equals only a null dialogId, so with
     * the string ids passed in this class it stays open. A dialog that has since been replaced in
     * the field is therefore never closed by an id meant for the old one.
     */
    public static final void dismissDialogById(PagerMeetingFragment fragment, String dialogId) {
        DialogFragment currentDialog = fragment.dialog;
        IdentifiableDialog identifiableDialog = currentDialog instanceof IdentifiableDialog
                ? (IdentifiableDialog) currentDialog : null;
        if (Objects.equals(identifiableDialog != null ? identifiableDialog.getDialogId() : null, dialogId)) {
            DialogFragment shownDialog = fragment.dialog;
            if (shownDialog != null) {
                shownDialog.dismiss();
            }
        }
    }

    public static final void setAudioDevice(PagerMeetingFragment fragment, AudioDevice device) {
        fragment.audioDevice = device;
    }

    public static final void setBadgeDrawable(PagerMeetingFragment fragment, BadgeDrawable badge) {
        fragment.badgeDrawable = badge;
    }

    public static final void setDialog(PagerMeetingFragment fragment, DialogFragment dialogFragment) {
        fragment.dialog = dialogFragment;
    }

    public static final void setEmojiPopup(PagerMeetingFragment fragment, PopupWindow popupWindow) {
        fragment.emojiPopup = popupWindow;
    }

    public static final void clearOptionsMenu(PagerMeetingFragment fragment, PopupMenu menu) {
        fragment.optionsMenu = null;
    }

    /**
     * Closes any open dialog, popup or menu first, then anchors a new PopupMenu on the moreOptions
     * button. The view model adjusts the inflated menu before it is shown, and picks return to
     * onMenuItemClick.
     */
    public static final void showMoreOptionsMenu(PagerMeetingFragment fragment) {
        fragment.dismissPopups();
        ImageView moreOptions = (ImageView) fragment.findViewCached(R.id.moreOptions);
        Context context = moreOptions.getContext();
        PopupMenu popupMenu = new PopupMenu(context, (ImageView) fragment.findViewCached(R.id.moreOptions));
        popupMenu.getMenuInflater().inflate(R.menu.attendee_options, popupMenu.getMenu());
        fragment.getViewModel().prepareOptionsMenu(popupMenu.getMenu());
        popupMenu.setOnDismissListener(new MoreOptionsDismissListener(fragment));
        popupMenu.setOnMenuItemClickListener(fragment);
        popupMenu.show();
        // Stored so dismissPopups, the debug-state observer and the debug submenu branch can reach
        // the menu while it is open.
        fragment.optionsMenu = popupMenu;
    }

    /**
     * Shown by the navigation-events handler when it gets true. Its buttons come back through
     * onDialogPositiveClick and onDialogNegativeClick with the id dialog_battery_low, and
     * dismissDialogById uses the same id to close it. Without a context nothing is shown and the
     * dialog field stays as it was.
     */
    public static final void showBatteryLowDialog(PagerMeetingFragment fragment) {
        fragment.dismissPopups();
        Context context = fragment.getContext();
        if (context != null) {
            String title = fragment.getString(R.string.dialog_disable_video_battery_title);
            MessageDialog batteryDialog = MessageDialog.Builder.build(MessageDialog.builder, context, "dialog_battery_low",
                    fragment.getString(R.string.dialog_turn_off_video_message), null, title, null, null,
                    R.string.dialog_turn_off_button, null, android.R.string.cancel, null, null, 3432);
            FragmentExtensions.showDialog(batteryDialog, fragment, null, null, 0, 14);
            fragment.dialog = batteryDialog;
        }
    }

    /**
     * Chooses the message by the reason's ordinal: the first constant gives the alone message, the
     * second the invalid-host message, and any other throws NoWhenBranchMatchedException before a
     * dialog is built. The id dialog_meeting_ending lets the ending-events observer close it
     * later.
     */
    public static final void showMeetingEndingDialog(PagerMeetingFragment fragment, MeetingEndReason reason) {
        fragment.dismissPopups();
        int ordinal = reason.ordinal();
        int messageRes;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            messageRes = R.string.dialog_meeting_ending_message_host_invalid;
        } else {
            messageRes = R.string.dialog_meeting_ending_message_alone;
        }
        Context context = fragment.getContext();
        if (context != null) {
            String title = fragment.getString(R.string.dialog_meeting_ending_title);
            MessageDialog endingDialog = MessageDialog.Builder.build(MessageDialog.builder, context,
                    "dialog_meeting_ending", fragment.getString(messageRes), null, title, null, null,
                    android.R.string.ok, null, null, null, null, 3944);
            FragmentExtensions.showDialog(endingDialog, fragment, null, null, 0, 14);
            fragment.dialog = endingDialog;
        }
    }

    /**
     * Unread messages take priority. With 3 unread of 10, the badge shows 3 on red in the selected
     * colour. With 0 unread of 5 it shows 5 on a 0 (transparent) background, in the selected
     * colour only if the current page has a badge. With 0 of 0 the number is 0 and the badge is
     * hidden. The tracker gets the unread count even when there is no context or badge yet.
     */
    public static final void updateTabBadge(PagerMeetingFragment fragment, BadgeInfo badgeInfo) {
        ScreenTracker.INSTANCE.setBadgeCount(badgeInfo.getUnreadCount());
        Context context = fragment.getContext();
        if (context != null) {
            BadgeDrawable badge = fragment.badgeDrawable;
            if (badge != null) {
                boolean hasUnread = badgeInfo.getUnreadCount() > 0;
                ViewPager2 pager = (ViewPager2) fragment.findViewCached(R.id.pager);
                // hasBadge gets the current pager position boxed, or null when the pager view
                // cannot be found.
                boolean hasBadge = fragment.pagerAdapter.hasBadge(pager != null ? Integer.valueOf(pager.getCurrentItem()) : null);
                badge.setBadgeTextColor(context.getColor(!hasUnread && !hasBadge ? R.color.tab_deselected : R.color.tab_selected));
                badge.setBadgeGravity(BadgeDrawable.TOP_END);
                badge.setBackgroundColor(hasUnread ? context.getColor(R.color.tab_bg_red) : 0);
                badge.setNumber(hasUnread ? badgeInfo.getUnreadCount() : badgeInfo.getTotalCount());
                // The badge is shown only when its number is above zero.
                badge.setVisible(badge.getNumber() > 0, false);
            }
        }
    }

    /**
     * Closes the tracked dialog, emoji popup and options menu without clearing the fields.
     * dismissAllowingStateLoss lets this run after the state has been saved, as it does from
     * onStop, without the dialog transaction throwing.
     */
    private final void dismissPopups() {
        DialogFragment currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.dismissAllowingStateLoss();
        }
        PopupWindow popupWindow = this.emojiPopup;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        PopupMenu popupMenu = this.optionsMenu;
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Analytics screen name for a page by its position in MeetingPage: first is screenshare,
     * second marquee, third attendees; any further constant throws NoWhenBranchMatchedException.
     */
    private final String pageName(MeetingPagerAdapter.MeetingPage meetingPage) {
        int ordinal = meetingPage.ordinal();
        if (ordinal == 0) {
            return "screenshare";
        }
        if (ordinal == 1) {
            return "marquee";
        }
        if (ordinal == 2) {
            return "attendees";
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * In fullscreen the decor view hides the status and navigation bars in sticky immersive mode,
     * so bars swiped in hide again by themselves; otherwise all flags are cleared to 0. The cutout
     * mode is changed only when updateCutout is set and on API 28 and above, where fullscreen
     * content may extend into short-edge cutouts. Without an activity nothing happens.
     */
    private final void setFullscreen(boolean fullscreen, boolean updateCutout) {
        Activity activity = getActivity();
        if (activity != null) {
            if (updateCutout) {
                if (Build.VERSION.SDK_INT >= 28) {
                    Window cutoutWindow = activity.getWindow();
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    attributes.layoutInDisplayCutoutMode = fullscreen ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                            : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                    // The changed attributes only take effect once written back with
                    // setAttributes.
                    cutoutWindow.setAttributes(attributes);
                }
            }
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(fullscreen
                    ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0);
        }
    }

    /**
     * Bit 2 of mask forces updateCutout to false, whatever was passed; other bits are ignored. The
     * fullscreen observer passes mask 2, so LiveData changes never touch the cutout mode, which
     * only onStart and onStop set.
     */
    static void setFullscreenDefault(PagerMeetingFragment fragment, boolean fullscreen, boolean updateCutout, int mask) {
        fragment.setFullscreen(fullscreen, (mask & 2) != 0 ? false : updateCutout);
    }

    public static final void closePopups(PagerMeetingFragment fragment) {
        fragment.dismissPopups();
    }

    public static final AudioDevice getAudioDevice(PagerMeetingFragment fragment) {
        return fragment.audioDevice;
    }

    public static final String pageNameOf(PagerMeetingFragment fragment, MeetingPagerAdapter.MeetingPage meetingPage) {
        return fragment.pageName(meetingPage);
    }

    public static final PageChangeCallback getPageChangeCallback(PagerMeetingFragment fragment) {
        return fragment.pageChangeListener;
    }

    public static final MeetingPagerAdapter getPagerAdapter(PagerMeetingFragment fragment) {
        return fragment.pagerAdapter;
    }

    public static final PopupWindow getEmojiPopup(PagerMeetingFragment fragment) {
        return fragment.emojiPopup;
    }

    public static final PopupMenu getOptionsMenu(PagerMeetingFragment fragment) {
        return fragment.optionsMenu;
    }

    /**
     * Handles both the more-options menu and the debug submenu, since each gets this fragment as
     * its listener. Returns true for each handled id and false for a null item or an unknown id,
     * so the PopupMenu keeps the event.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Integer num = null;
        if (menuItem != null) {
            num = Integer.valueOf(menuItem.getItemId());
        }
        if (num != null && num.intValue() == R.id.muteAll) {
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Mobile App - Meeting - Tap Mute all in More menu", false,
                    null, 6);
            getViewModel().requestMuteAll();
        } else if (num != null && num.intValue() == R.id.toggleLock) {
            // A missing lock value counts as unlocked, so the event then names Lock rather than
            // Unlock.
            Boolean locked = getViewModel().getMeetingLocked().getValue();
            if (locked == null) {
                locked = Boolean.FALSE;
            }
            boolean isLocked = locked.booleanValue();
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, isLocked
                    ? "Mobile App - Meeting - Tap Unlock Meeting in More menu"
                    : "Mobile App - Meeting - Tap Lock Meeting in More menu", false, null, 6);
            getViewModel().toggleLock();
        } else if (num != null && num.intValue() == R.id.toggleRecording) {
            // The recording state is refreshed first; when it then reads true only the stop tap is
            // tracked, otherwise startRecording is called.
            getViewModel().checkRecordingState();
            if (LiveDataBinder.getBoolean(getViewModel().getRecordingState())) {
                ScreenTracker.trackAction(ScreenTracker.INSTANCE,
                        "Mobile App - Meeting Recording - Tap Stop Recording in More menu", false, null, 6);
            } else {
                getViewModel().startRecording();
            }
        } else if (num != null && num.intValue() == R.id.shareInfo) {
            getViewModel().inviteOthers();
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Mobile App - Meeting - Tap Invite others in More menu",
                    false, null, 6);
        } else if (num != null && num.intValue() == R.id.audioSource) {
            // The audio device dialog opens only with a non-empty device list and an attached
            // activity; the analytics event below is sent in either case.
            Collection devices = getViewModel().getAudioDevices();
            if (devices != null && !devices.isEmpty()) {
                AudioDevice currentDevice = this.audioDevice;
                AudioDeviceSelectListener deviceSelectListener = new AudioDeviceSelectListener(this);
                AudioDeviceDialog audioDeviceDialog = new AudioDeviceDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("value", currentDevice);
                bundle.putSerializable("devices_list", (ArrayList) devices);
                // The selection listener is set on the AudioDeviceDialog class, not on this
                // instance, before the arguments are attached and the dialog is shown.
                AudioDeviceDialog.setItemSelectedListener(deviceSelectListener);
                audioDeviceDialog.setArguments(bundle);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    audioDeviceDialog.show(activity.getSupportFragmentManager(), audioDeviceDialog.getTag());
                }
            }
            // Fills active_device with the device name, else with its type constant lower-cased
            // under Locale.US so the value doesn't change with the device language, else with null
            // when there is no device or type.
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Mobile App - Meeting - Tap Switch Audio Device in Toolbar",
                    false, new Function1<Bundle, Unit>() {
                        @Override
                        public Unit invoke(Bundle params) {
                            AudioDevice device = getAudioDevice(PagerMeetingFragment.this);
                            String activeDevice;
                            if (device == null || (activeDevice = device.getName()) == null) {
                                AudioDevice fallbackDevice = getAudioDevice(PagerMeetingFragment.this);
                                if (fallbackDevice != null) {
                                    AudioDeviceType type = fallbackDevice.getType();
                                    if (type != null) {
                                        activeDevice = type.name().toLowerCase(Locale.US);
                                    } else {
                                        activeDevice = null;
                                    }
                                } else {
                                    activeDevice = null;
                                }
                            }
                            params.putString("active_device", activeDevice);
                            return Unit.INSTANCE;
                        }
                    }, 2);
        } else if (num != null && num.intValue() == R.id.meetingSettings) {
            ScreenTracker.trackAction(ScreenTracker.INSTANCE,
                    "Mobile App - Meeting Settings - Tap Meeting Settings in More menu", false, null, 6);
            // Navigates to meeting settings first and then asks the view model to show the
            // meeting_settings dialog.
            NavigationHelper.navigate(this, R.id.meeting_to_meetingSettingsFragment, null, null, null, 14);
            getViewModel().showDialogById("meeting_settings");
        } else if (num != null && num.intValue() == R.id.enableVideo) {
            getViewModel().setAllVideosEnabled(false, false, true);
            ScreenTracker.trackAction(ScreenTracker.INSTANCE,
                    "Mobile App - Meeting Modes - Tap Turn On all Videos in More Menu", false, null, 6);
        } else if (num != null && num.intValue() == R.id.disableVideo) {
            // Turning all videos off asks first: the dialog_video_disable dialog's positive button
            // runs setAllVideosEnabled in onDialogPositiveClick, while turning them on above acts
            // at once.
            getViewModel().trackEvent("Mobile App - Meeting Modes - Tap Turn Off all Videos in More Menu");
            dismissPopups();
            Context context = getContext();
            if (context != null) {
                String title = getString(R.string.dialog_disable_video_title);
                MessageDialog disableDialog = MessageDialog.Builder.build(MessageDialog.builder, context,
                        "dialog_video_disable", getString(R.string.dialog_disable_video), null, title, null, null,
                        R.string.dialog_disable_video_button, null, android.R.string.cancel, null, null, 3432);
                FragmentExtensions.showDialog(disableDialog, this, null, null, 0, 14);
                this.dialog = disableDialog;
            }
        } else if (num != null && num.intValue() == R.id.debugMenu) {
            // Replaces the more-options menu with a debug menu on the same anchor; its picks also
            // come back here, which is why debugVideoCodec and debugReset are handled below.
            dismissPopups();
            PopupMenu popupMenu = new PopupMenu(((ImageView) findViewCached(R.id.moreOptions)).getContext(),
                    (ImageView) findViewCached(R.id.moreOptions));
            popupMenu.getMenuInflater().inflate(R.menu.debug_settings, popupMenu.getMenu());
            popupMenu.setOnDismissListener(new DebugMenuDismissListener(this));
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
            this.optionsMenu = popupMenu;
        } else if (num != null && num.intValue() == R.id.debugVideoCodec) {
            getViewModel().toggleDebugVideoCodec();
        } else if (num == null || num.intValue() != R.id.debugReset) {
            return false;
        } else {
            getViewModel().resetDebugStats();
        }
        return true;
    }

    /**
     * Routes positive buttons of dialogs by their id. dialog_video_disable and dialog_battery_low
     * make the same view-model call and differ only in the analytics event; unknown ids are
     * ignored.
     */
    @Override
    public void onDialogPositiveClick(String id, Bundle data) {
        switch (id) {
            case "dialog_start_recording":
                getViewModel().toggleRecording();
                break;
            case "dialog_stop_recording_confirmation":
                ScreenTracker.INSTANCE.trackEvent("Mobile App - Meeting Recording - Tap \u0421onfirm Stop recording",
                        null);
                getViewModel().toggleRecording();
                break;
            case "dialog_mute_all_confirmation":
                getViewModel().muteAllParticipants();
                ScreenTracker.INSTANCE.trackEvent("Mobile App - Meeting - Confirm Mute everyone", null);
                break;
            case "dialog_leave_meeting_host":
                getViewModel().leaveMeeting(true);
                ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Press End meeting from dialog", false, null, 6);
                break;
            // Positive on dialog_continue_recording passes false to setRecordingContinued, while
            // the negative button passes true.
            case "dialog_continue_recording":
                getViewModel().setRecordingContinued(false);
                break;
            case "dialog_video_disable":
                getViewModel().setAllVideosEnabled(true, false, false);
                getViewModel().trackEvent("Mobile App - Meeting Modes - Confirm Turn Off all Videos");
                break;
            case "dialog_video_and_camera_enable":
                getViewModel().enableVideoAndCamera();
                break;
            case "dialog_leave_meeting":
                getViewModel().leaveMeeting(false);
                ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Press Leave meeting from dialog", false, null, 6);
                break;
            case "dialog_battery_low":
                getViewModel().setAllVideosEnabled(true, false, false);
                getViewModel().trackEvent("Mobile App - Meeting Modes - Tap Turn Off all Videos in Battery Low Dialog");
                break;
            default:
                break;
        }
    }

    /**
     * Forgets the tracked dialog when any dialog other than dialog_continue_recording closes, so
     * dismissPopups won't dismiss it again; a closed continue-recording dialog stays referenced.
     */
    @Override
    public void onDialogDismiss(String id, Bundle data) {
        if (!Objects.equals(id, "dialog_continue_recording")) {
            this.dialog = null;
        }
    }

    @Override
    public void onDialogNegativeClick(String id, Bundle data) {
        // Ids with no branch are ignored.
        if (id.equals("dialog_leave_meeting_host")) {
            getViewModel().leaveMeeting(false);
        } else if (id.equals("dialog_continue_recording")) {
            getViewModel().setRecordingContinued(true);
        } else if (id.equals("dialog_battery_low")) {
            getViewModel().trackEvent("Mobile App - Meeting Modes - Tap Cancel Battery Low Dialog");
        }
    }

    /**
     * The cache is cleared with the view, so views from a destroyed layout aren't returned after
     * the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Only a tap on the notification's content area acts. The type with ordinal 7 opens join
     * requests and the one with ordinal 12 opens chat, each after an analytics event; other types
     * and other views do nothing.
     */
    @Override
    public void onNotificationAction(NotificationItem.NotificationType notificationType, int viewId) {
        if (viewId == R.id.notification_content) {
            int ordinal = notificationType.ordinal();
            if (ordinal == 7) {
                ScreenTracker.INSTANCE.trackEvent("Mobile App - Meeting Attendees - Tap on Join Request notification",
                        null);
                getViewModel().showJoinRequests();
            } else if (ordinal == 12) {
                ScreenTracker.trackAction(ScreenTracker.INSTANCE,
                        "Mobile App - Meeting Chat - Open Chat from In-App Notification", false, null, 6);
                getViewModel().onChatOpened();
                NavigationHelper.navigate(this, R.id.meeting_to_meetingChatFragment, null, null, null, 14);
            }
        }
    }

    /**
     * Mirrors onResume, so the focus listener is attached only while the fragment is resumed and
     * is never added twice.
     */
    @Override
    public void onPause() {
        super.onPause();
        View touchOverlay = findViewCached(R.id.touchOverlay);
        touchOverlay.getViewTreeObserver().removeOnWindowFocusChangeListener(this.windowFocusListener);
    }

    /**
     * Applies a target page passed in the arguments, registers back handling and window-focus
     * reporting, applies system insets and sets the system UI flags to the fullscreen state the
     * view model holds.
     */
    @Override
    public void onResume() {
        super.onResume();
        // -1 is the default when the argument is missing; getOrNull turns it, and any index
        // outside MeetingPage, into null, so no page is selected.
        int intArgument = FragmentExtensions.getIntArgument(getArguments(), getContext(),
                R.string.arg_navigation_target_screen, -1);
        MeetingPagerAdapter.MeetingPage meetingPage = ArraysKt.getOrNull(MeetingPagerAdapter.MeetingPage.values(), intArgument);
        if (meetingPage != null) {
            LiveDataBinder.setLiveValue(getViewModel().getSelectedPage(), meetingPage);
        }
        ComponentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
            if (dispatcher != null) {
                // Tied to the view lifecycle owner, so the dispatcher drops the callback when the
                // view is destroyed; removed first, so that each resume leaves it registered once.
                this.backPressedCallback.remove();
                dispatcher.addCallback(getViewLifecycleOwner(), this.backPressedCallback);
            }
        }
        View touchOverlay = findViewCached(R.id.touchOverlay);
        touchOverlay.getViewTreeObserver().addOnWindowFocusChangeListener(this.windowFocusListener);
        // Reported at once, since the window may already have focus when the listener is added,
        // and no focus change would then follow.
        this.windowFocusListener.onWindowFocusChanged(true);
        View view = getView();
        if (view != null) {
            NavigationHelper.applySystemInsets(view);
        }
        // The cutout mode set in onStart is left as it is; only the system UI flags follow the
        // view model's fullscreen value.
        setFullscreen(LiveDataBinder.getBoolean(getViewModel().getFullscreen()), false);
    }

    /**
     * Enters fullscreen, cutout included, before the fragment starts, and registers for battery
     * broadcasts; onStop undoes both. Since BATTERY_CHANGED is a sticky broadcast, the receiver
     * gets the current battery state as soon as it is registered.
     */
    @Override
    public void onStart() {
        setFullscreen(true, true);
        super.onStart();
        Context context = getContext();
        if (context != null) {
            context.registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        }
    }

    /**
     * Leaves fullscreen and resets the cutout mode, closes the tracked popups and stops battery
     * updates, so the receiver registered in onStart is released once per start.
     */
    @Override
    public void onStop() {
        super.onStop();
        setFullscreen(false, true);
        dismissPopups();
        Context context = getContext();
        if (context != null) {
            context.unregisterReceiver(this.batteryReceiver);
        }
    }

    /**
     * Wires the whole screen: insets, pager and tabs, then observers for the view-model streams
     * and click listeners for the toolbar and buttons. LiveData observers are tied to the view
     * lifecycle owner, so each new view gets a fresh set and the old ones stop with the old view.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        View pagerView = (ViewPager2) findViewCached(R.id.pager);
        // Lays the pager out behind the status and navigation bars with stable insets, so its
        // content does not jump when they are hidden in fullscreen.
        pagerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewCached(R.id.customToolbar);
        NavigationHelper.applyToolbarInset(constraintLayout);
        LinearLayout linearLayout = (LinearLayout) findViewCached(R.id.buttonsPanel);
        NavigationHelper.applyButtonsInset(linearLayout);
        View tabsLayout = (LinearLayout) findViewCached(R.id.tabsLayout);
        tabsLayout.setOnApplyWindowInsetsListener(new BottomInsetListener(false, false, false, false, 14));
        // The adapter starts with the current screen-share flag, false when there is no value or
        // no content. It is read with getContent, the call the video-state handler uses, before
        // that handler is registered.
        Resource<Boolean> value = getViewModel().getVideoState().getValue();
        Boolean screenShare;
        boolean screenShareEnabled;
        if (value != null && (screenShare = value.getContent()) != null) {
            screenShareEnabled = screenShare;
        } else {
            screenShareEnabled = false;
        }
        this.pagerAdapter = new MeetingPagerAdapter(this, screenShareEnabled);
        MeetingPagerAdapter meetingPagerAdapter = this.pagerAdapter;
        ViewPager2 viewPager2 = (ViewPager2) findViewCached(R.id.pager);
        meetingPagerAdapter.attachTo(viewPager2);

        TabLayout mediatorTabs = (TabLayout) findViewCached(R.id.tabs);
        ViewPager2 mediatorPager = (ViewPager2) findViewCached(R.id.pager);
        // Run by the mediator for each tab: sets the page icon and gives a badge only to tabs
        // whose page has one. That badge starts hidden and is stored in badgeDrawable for the
        // tab-badge observer to update; other tabs lose any badge they had.
        TabLayoutMediator.TabConfigurationStrategy tabConfiguration = new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public final void onConfigureTab(TabLayout.Tab tab, int position) {
                int iconRes = getPagerAdapter(PagerMeetingFragment.this).getIconResId(position);
                HorizontalScrollView tabParent = tab.parent;
                if (tabParent == null) {
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                tab.setIcon(AppCompatResources.getDrawable(tabParent.getContext(), iconRes));
                if (getPagerAdapter(PagerMeetingFragment.this).hasBadge(position)) {
                    PagerMeetingFragment pagerMeetingFragment = PagerMeetingFragment.this;
                    BadgeDrawable badge = tab.getOrCreateBadge();
                    badge.setVisible(false, false);
                    BadgeInfo badgeInfo = viewModelOf(PagerMeetingFragment.this).getTabBadge().getValue();
                    if (badgeInfo != null) {
                        updateTabBadge(PagerMeetingFragment.this, badgeInfo);
                    }
                    setBadgeDrawable(pagerMeetingFragment, badge);
                } else {
                    tab.removeBadge();
                }
            }
        };
        // With autoRefresh true the mediator rebuilds the tabs when the adapter's data changes,
        // running the strategy above again.
        new TabLayoutMediator(mediatorTabs, mediatorPager, true, tabConfiguration).attach();
        // Tracks the initially selected page, since the tab listener below fires only on later
        // selections.
        MeetingPagerAdapter.MeetingPage pageAt = this.pagerAdapter.pageAt(((TabLayout) findViewCached(R.id.tabs)).getSelectedTabPosition());
        if (pageAt != null) {
            ScreenTracker.INSTANCE.trackScreen(this, pageName(pageAt));
        }
        ((TabLayout) findViewCached(R.id.tabs)).addOnTabSelectedListener(new TabSelectedListenerAdapter(
                new Function1<TabLayout.Tab, Unit>() {
                    @Override
                    public Unit invoke(TabLayout.Tab tab) {
                        // A null tab counts as position 0; pageAt may still return null, which the
                        // view model receives and screen tracking skips.
                        MeetingPagerAdapter.MeetingPage selectedPage = getPagerAdapter(PagerMeetingFragment.this)
                                .pageAt(tab != null ? tab.getPosition() : 0);
                        MeetingViewModel viewModel = viewModelOf(PagerMeetingFragment.this);
                        ViewPager2 pager = (ViewPager2) PagerMeetingFragment.this.findViewCached(R.id.pager);
                        viewModel.onPageSelected(selectedPage, pager != null ? Integer.valueOf(pager.getScrollState()) : null);
                        if (selectedPage != null) {
                            PagerMeetingFragment fragment = PagerMeetingFragment.this;
                            ScreenTracker.INSTANCE.trackScreen(fragment, pageNameOf(fragment, selectedPage));
                        }
                        // Emoji animations on the overlay are cleared when the attendee list is
                        // selected.
                        if (selectedPage == MeetingPagerAdapter.MeetingPage.ATTENDEE_LIST) {
                            ((EmojiOverlay) PagerMeetingFragment.this.findViewCached(R.id.emojiContent))
                                    .removeAllViews();
                        }
                        return Unit.INSTANCE;
                    }
                }));
        // The same callback follows the fragment lifecycle and pager page changes; calling
        // onPageSelected with the current item reports the starting page at once.
        getLifecycle().addObserver(this.pageChangeListener);
        // The call statistics are sampled while the meeting screen is resumed.
        getViewLifecycleOwner().getLifecycle().addObserver(getViewModel().getCallStatsTimer());
        ((ViewPager2) findViewCached(R.id.pager)).registerOnPageChangeCallback(this.pageChangeListener);
        PageChangeCallback pageChangeCallback = this.pageChangeListener;
        ViewPager2 viewPager22 = (ViewPager2) findViewCached(R.id.pager);
        pageChangeCallback.onPageSelected(viewPager22.getCurrentItem());
        // Every badge count change recomputes the number, colours and visibility of the stored tab
        // badge.
        getViewModel().getTabBadge().observe(getViewLifecycleOwner(), new Observer<BadgeInfo>() {
            @Override
            public void onChanged(BadgeInfo badgeInfo) {
                updateTabBadge(PagerMeetingFragment.this, badgeInfo);
            }
        });
        EmojiLiveData emojiEvents = getViewModel().getEmojiEvents();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        LiveDataBinder.observeWithLifecycle(emojiEvents, viewLifecycleOwner, new Function1<EmojiInfo, Unit>() {
            @Override
            public Unit invoke(EmojiInfo emojiInfo) {
                ((EmojiOverlay) PagerMeetingFragment.this.findViewCached(R.id.emojiContent))
                        .showEmoji(emojiInfo.getEmoji().getImage(), emojiInfo.getStartBounds(),
                                emojiInfo.getTargetBounds());
                return Unit.INSTANCE;
            }
        });
        // ViewStateObserver's selector decides what each stream drives; selector 9 ties swiping
        // between pages to the event state.
        getViewModel().getEventState().observe(getViewLifecycleOwner(), new ViewStateObserver<>(9, this));
        // Hides tabs and toolbar in fullscreen and moves the notifications container, so
        // notifications stay clear of the top edge once the toolbar is gone.
        getViewModel().getFullscreen().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isFullscreen) {
                PagerMeetingFragment fragment = PagerMeetingFragment.this;
                boolean fullscreen = isFullscreen;
                int defaultInsetTop = 0;
                // Mask 2 keeps the cutout mode unchanged; only the system UI flags follow the
                // value.
                setFullscreenDefault(fragment, fullscreen, false, 2);
                LinearLayout tabsLayout = (LinearLayout) PagerMeetingFragment.this.findViewCached(R.id.tabsLayout);
                boolean showBars = !isFullscreen;
                WindowInsets rootInsets = null;
                NavigationHelper.setLayoutVisible(tabsLayout, showBars, null, 2);
                ConstraintLayout toolbar = (ConstraintLayout) PagerMeetingFragment.this.findViewCached(R.id.customToolbar);
                NavigationHelper.setToolbarVisible(toolbar, !isFullscreen, null, 2);
                // In fullscreen the notifications follow the top window inset: the current root
                // insets, read from the hosting activity's decor view, are applied at once and the
                // listener stays for later changes. animateTranslation gets the top inset, 0 when
                // no insets are found, and minus the toolbar's measured height; at the end
                // NotificationsAnimationEnd requests insets again.
                if (isFullscreen) {
                    View notificationsView = (NotificationsContainer) PagerMeetingFragment.this
                            .findViewCached(R.id.notificationsContainer);
                    Context context = notificationsView.getContext();
                    Activity activity = context instanceof Activity ? (Activity) context : null;
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            View decorView = window.getDecorView();
                            if (decorView != null) {
                                rootInsets = decorView.getRootWindowInsets();
                            }
                        }
                    }
                    TopInsetListener topInsetListener = new TopInsetListener(false, false, false, false, 1);
                    if (rootInsets != null) {
                        topInsetListener.onApplyWindowInsets(notificationsView, rootInsets);
                    }
                    notificationsView.setOnApplyWindowInsetsListener(topInsetListener);
                    int systemWindowInsetTop = rootInsets != null ? rootInsets.getSystemWindowInsetTop()
                            : defaultInsetTop;
                    NotificationsContainer notificationsContainer = (NotificationsContainer) PagerMeetingFragment.this
                            .findViewCached(R.id.notificationsContainer);
                    ViewGroup customToolbar = (ConstraintLayout) PagerMeetingFragment.this
                            .findViewCached(R.id.customToolbar);
                    NavigationHelper.animateTranslation(notificationsContainer, systemWindowInsetTop,
                            -(float) customToolbar.getMeasuredHeight(), new NotificationsAnimationEnd(this));
                } else {
                    // Leaving fullscreen removes the inset listener and zeroes all four margins,
                    // then passes the toolbar height and 0 to animateTranslation with no end
                    // action.
                    View notificationsView = (NotificationsContainer) PagerMeetingFragment.this
                            .findViewCached(R.id.notificationsContainer);
                    notificationsView.setOnApplyWindowInsetsListener(null);
                    ViewGroup.LayoutParams layoutParams = notificationsView.getLayoutParams();
                    ViewGroup.MarginLayoutParams marginParams = layoutParams instanceof ViewGroup.MarginLayoutParams
                            ? (ViewGroup.MarginLayoutParams) layoutParams : null;
                    if (marginParams != null) {
                        marginParams.leftMargin = 0;
                        marginParams.topMargin = 0;
                        marginParams.rightMargin = 0;
                        marginParams.bottomMargin = 0;
                    }
                    NotificationsContainer notificationsContainer = (NotificationsContainer) PagerMeetingFragment.this
                            .findViewCached(R.id.notificationsContainer);
                    ViewGroup customToolbar = (ConstraintLayout) PagerMeetingFragment.this
                            .findViewCached(R.id.customToolbar);
                    NavigationHelper.animateTranslation(notificationsContainer, customToolbar.getMeasuredHeight(), 0.0F,
                            null);
                }
            }
        });

        // Kept for the audio device dialog and the analytics parameters built in onMenuItemClick.
        getViewModel().getAudioDeviceState().observe(getViewLifecycleOwner(), new Observer<AudioDevice>() {
            @Override
            public void onChanged(AudioDevice device) {
                setAudioDevice(PagerMeetingFragment.this, device);
            }
        });

        // Each integer value from the view model is passed to the screen tracker's log.
        getViewModel().getLogValues().observe(getViewLifecycleOwner(), ValueLogObserver.INSTANCE);

        VideoStateLiveData videoState = getViewModel().getVideoState();
        LifecycleOwner viewLifecycleOwner1 = getViewLifecycleOwner();
        // MeetingEventHandler selector 0 applies screen-share state changes to the adapter and the
        // selected page.
        LiveDataBinder.observeWithLifecycle(videoState, viewLifecycleOwner1, new MeetingEventHandler(0, this));
        MutableLiveData selectedPage = getViewModel().getSelectedPage();
        LifecycleOwner viewLifecycleOwner2 = getViewLifecycleOwner();
        // Each selected page resets window focus in the view model, then moves the pager there
        // with smooth scrolling. A page the adapter does not hold gives a negative position and
        // leaves the pager where it is.
        LiveDataBinder.observeWithLifecycle(selectedPage, viewLifecycleOwner2,
                new Function1<MeetingPagerAdapter.MeetingPage, Unit>() {
                    @Override
                    public Unit invoke(MeetingPagerAdapter.MeetingPage meetingPage) {
                        viewModelOf(PagerMeetingFragment.this).setWindowFocus(false);
                        int positionOf = getPagerAdapter(PagerMeetingFragment.this).positionOf(meetingPage);
                        if (positionOf >= 0) {
                            ViewPager2 pager = (ViewPager2) PagerMeetingFragment.this.findViewCached(R.id.pager);
                            if (pager != null) {
                                pager.setCurrentItem(positionOf, true);
                            }
                        }
                        return Unit.INSTANCE;
                    }
                });
        // Shows each child of optionsLayout whose id is in the array and hides the rest, by a
        // linear search per child. With ids {A, C} and children A, B and C, only B is hidden; an
        // empty array hides every child.
        getViewModel().getVisibleOptions().observe(getViewLifecycleOwner(), new Observer<int[]>() {
            @Override
            public void onChanged(int[] visibleIds) {
                PagerMeetingFragment fragment = PagerMeetingFragment.this;
                LinearLayout optionsLayout = (LinearLayout) fragment.findViewCached(R.id.optionsLayout);
                Iterator<View> iterator = ViewGroupKt.getChildren(optionsLayout).iterator();
                while (iterator.hasNext()) {
                    View child = iterator.next();
                    int id = child.getId();
                    int length = visibleIds.length;
                    boolean contains = false;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            index = -1;
                            break;
                        }
                        if (id == visibleIds[index]) {
                            break;
                        }
                        index++;
                    }
                    if (index >= 0) {
                        contains = true;
                    }
                    NavigationHelper.setViewVisible(child, contains);
                }
            }
        });
        // Selectors map streams to views: 0 header state to the microphone button, 1 flags to the
        // camera button, 2 screen share to the camera loader, 3 status to the buttons panel and 4
        // top state to the connecting progress.
        getViewModel().getHeaderState().observe(getViewLifecycleOwner(), new ViewStateObserver<>(0, this));
        getViewModel().getFlags().observe(getViewLifecycleOwner(), new ViewStateObserver<>(1, this));
        LiveDataBinder.asLiveData(getViewModel().getScreenShare()).observe(getViewLifecycleOwner(),
                new ViewStateObserver<>(2, this));
        getViewModel().getStatusState().observe(getViewLifecycleOwner(), new ViewStateObserver<>(3, this));
        getViewModel().getTopState().observe(getViewLifecycleOwner(), new ViewStateObserver<>(4, this));
        MutableLiveData shareLink = getViewModel().getShareLink();
        LifecycleOwner viewLifecycleOwner3 = getViewLifecycleOwner();
        // Share link values go to CallActions.shareText through MeetingValueHandler selector 0.
        LiveDataBinder.observeWithLifecycle(shareLink, viewLifecycleOwner3, new MeetingValueHandler(0, this));
        MutableLiveData orientationEvents = getViewModel().getOrientationEvents();
        LifecycleOwner viewLifecycleOwner4 = getViewLifecycleOwner();
        // Each orientation event asks MainActivity's PermissionRequester for a request, passing
        // 300 and a PermissionCallback; outside MainActivity or without a requester nothing
        // happens.
        LiveDataBinder.observeWithLifecycle(orientationEvents, viewLifecycleOwner4, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean changed) {
                changed.booleanValue();
                Fragment fragment = PagerMeetingFragment.this;
                FragmentActivity activity = fragment.getActivity();
                MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity) activity : null;
                if (mainActivity != null) {
                    PermissionRequester permissionRequester = mainActivity.getPermissionRequester();
                    if (permissionRequester != null) {
                        permissionRequester.request(fragment.getActivity(), 300, new PermissionCallback(fragment, this));
                    }
                }
                return Unit.INSTANCE;
            }
        });
        MutableLiveData refreshEvents = getViewModel().getRefreshEvents();
        LifecycleOwner viewLifecycleOwner5 = getViewLifecycleOwner();
        // Refresh event strings are copied to the clipboard by MeetingValueHandler selector 1.
        LiveDataBinder.observeWithLifecycle(refreshEvents, viewLifecycleOwner5, new MeetingValueHandler(1, this));
        getViewModel().getNotificationEvents().observe(getViewLifecycleOwner(), new Observer<NotificationItem>() {
            // Every notification item is handed to the container for display; taps on it return
            // through onNotificationAction.
            @Override
            public void onChanged(NotificationItem notificationItem) {
                ((NotificationsContainer) PagerMeetingFragment.this.findViewCached(R.id.notificationsContainer))
                        .showNotification(notificationItem);
            }
        });
        // These dialogs go to the child fragment manager with no tag and are not stored in the
        // dialog field.
        MutableLiveData dialogEvents = getViewModel().getDialogEvents();
        LifecycleOwner viewLifecycleOwner6 = getViewLifecycleOwner();
        LiveDataBinder.observeWithLifecycle(dialogEvents, viewLifecycleOwner6,
                new Function1<DialogFragment, Unit>() {
                    @Override
                    public Unit invoke(DialogFragment dialogFragment) {
                        dialogFragment.show(PagerMeetingFragment.this.getChildFragmentManager(), null);
                        return Unit.INSTANCE;
                    }
                });
        NavigationLiveData navigationEvents = getViewModel().getNavigationEvents();
        LifecycleOwner viewLifecycleOwner7 = getViewLifecycleOwner();
        // Navigation events show the battery-low dialog on true and close it on false
        // (MeetingEventHandler selector 1).
        LiveDataBinder.observeWithLifecycle(navigationEvents, viewLifecycleOwner7, new MeetingEventHandler(1, this));
        // peekContent reads the reason, so the same value can still be read elsewhere; a null
        // reason closes an open meeting-ending dialog instead.
        getViewModel().getMeetingEndingEvents().observe(getViewLifecycleOwner(),
                new Observer<Resource<MeetingEndReason>>() {
                    @Override
                    public void onChanged(Resource<MeetingEndReason> event) {
                        MeetingEndReason meetingEndReason = event.peekContent();
                        if (meetingEndReason != null) {
                            showMeetingEndingDialog(PagerMeetingFragment.this, meetingEndReason);
                        } else {
                            dismissDialogById(PagerMeetingFragment.this, "dialog_meeting_ending");
                        }
                    }
                });
        ErrorLiveData errorEvents = getViewModel().getErrorEvents();
        LifecycleOwner viewLifecycleOwner8 = getViewLifecycleOwner();
        // An error dialog replaces any open popup. A missing dialog id gives an empty tag, a
        // missing positive button the platform OK string, and the dialog is stored so
        // dismissPopups and onDialogDismiss track it.
        LiveDataBinder.observeWithLifecycle(errorEvents, viewLifecycleOwner8, new Function1<ErrorInfo, Unit>() {
            @Override
            public Unit invoke(ErrorInfo errorInfo) {
                closePopups(PagerMeetingFragment.this);
                Context context = PagerMeetingFragment.this.getContext();
                if (context != null) {
                    PagerMeetingFragment pagerMeetingFragment = PagerMeetingFragment.this;
                    String dialogId = errorInfo.getDialogId();
                    String tag = dialogId == null ? "" : dialogId;
                    Integer neutralButtonRes = errorInfo.getNeutralButtonRes();
                    String title = errorInfo.getTitle();
                    String message = errorInfo.getMessage();
                    Integer positiveButtonRes = errorInfo.getPositiveButtonRes();
                    MessageDialog errorDialog = MessageDialog.Builder.build(MessageDialog.builder, context, tag,
                            message, null, title, null, null,
                            positiveButtonRes != null ? positiveButtonRes.intValue() : android.R.string.ok,
                            errorInfo.getPositiveButtonData(), errorInfo.getNegativeButtonRes(), neutralButtonRes, null,
                            2152);
                    FragmentExtensions.showDialog(errorDialog, PagerMeetingFragment.this, null, null, 0, 14);
                    setDialog(pagerMeetingFragment, errorDialog);
                }
                return Unit.INSTANCE;
            }
        });
        // Confirmation dialogs are built entirely from the DialogConfig, after open popups are
        // closed, and are stored like error dialogs.
        MutableLiveData confirmDialogEvents = getViewModel().getConfirmDialogEvents();
        LifecycleOwner viewLifecycleOwner9 = getViewLifecycleOwner();
        LiveDataBinder.observeWithLifecycle(confirmDialogEvents, viewLifecycleOwner9,
                new Function1<DialogConfig, Unit>() {
                    @Override
                    public Unit invoke(DialogConfig dialogConfig) {
                        closePopups(PagerMeetingFragment.this);
                        PagerMeetingFragment pagerMeetingFragment = PagerMeetingFragment.this;
                        ConfirmationDialog confirmationDialog = ConfirmationDialog.create(dialogConfig.getDialogId(),
                                dialogConfig.getTitle(), dialogConfig.getMessage(), dialogConfig.getPositiveButton(),
                                dialogConfig.getNegativeButton(), dialogConfig.getNeutralButton(),
                                dialogConfig.getIcon(), dialogConfig.getData());
                        FragmentExtensions.showDialog(confirmationDialog, PagerMeetingFragment.this, null, null, 0, 14);
                        setDialog(pagerMeetingFragment, confirmationDialog);
                        return Unit.INSTANCE;
                    }
                });
        // Settings changes are passed straight back to the view model.
        getViewModel().getSettingsEvents().observe(getViewLifecycleOwner(), new Observer<MeetingSettingsState>() {
            @Override
            public void onChanged(MeetingSettingsState meetingSettingsState) {
                viewModelOf(PagerMeetingFragment.this).onSettingsChanged(meetingSettingsState);
            }
        });
        // Selector 5 shows or hides the emoji button and adjusts the microphone button's spacing
        // from menu events.
        getViewModel().getMenuEvents().observe(getViewLifecycleOwner(), new ViewStateObserver<>(5, this));
        MeetingViewModel viewModel = getViewModel();
        Resources resources = getResources();
        // The view model is given the current orientation each time the view is created.
        viewModel.setOrientation(resources.getConfiguration().orientation);
        ((LottieAnimationView) findViewCached(R.id.toggleCameraButton)).setOnClickListener(new ClickActionListener(0, this));
        ((ImageView) findViewCached(R.id.toggleEmojiButton)).setOnClickListener(new View.OnClickListener() {
            // Replaces any open emoji popup with a new one anchored to the tapped button. A picked
            // emoji is sent with its on-screen bounds minus padding: with the view at x=100,
            // paddingStart 8, width 48 and paddingEnd 8, the rect spans 108 to 140 horizontally.
            // Without a context no popup opens.
            @Override
            public final void onClick(View clickedView) {
                HeapInternal.capture_android_view_View_OnClickListener_onClick(clickedView);
                Context popupContext = PagerMeetingFragment.this.getContext();
                if (popupContext != null) {
                    PopupWindow currentPopup = getEmojiPopup(PagerMeetingFragment.this);
                    if (currentPopup != null) {
                        currentPopup.dismiss();
                    }
                    PagerMeetingFragment fragment = PagerMeetingFragment.this;
                    EmojiAdapter.OnEmojiClickListener emojiClickListener = new EmojiAdapter.OnEmojiClickListener() {
                        @Override
                        public void onEmojiClicked(Emoji emoji, View emojiView) {
                            MeetingViewModel meetingViewModel = viewModelOf(PagerMeetingFragment.this);
                            int[] location = new int[2];
                            emojiView.getLocationOnScreen(location);
                            meetingViewModel.sendEmoji(emoji,
                                    new RectF((float) location[0] + emojiView.getPaddingStart(),
                                            (float) location[1] + emojiView.getPaddingTop(),
                                            (float) location[0] + emojiView.getMeasuredWidth() - emojiView.getPaddingEnd(),
                                            (float) location[1] + emojiView.getMeasuredHeight()
                                                    - emojiView.getPaddingBottom()));
                        }
                    };
                    EmojiPopup popup = new EmojiPopup(popupContext, emojiClickListener);
                    popup.show(clickedView);
                    setEmojiPopup(fragment, popup);
                }
            }
        });
        Context context = requireContext();
        new EmojiOverlay(context, null);
        // Debug overlay and debug toggle events each build a dialog through DialogLauncher, with
        // selectors 0 and 1.
        MutableLiveData debugOverlayEvents = getViewModel().getDebugOverlayEvents();
        LifecycleOwner viewLifecycleOwner10 = getViewLifecycleOwner();
        LiveDataBinder.observeWithLifecycle(debugOverlayEvents, viewLifecycleOwner10, new DialogLauncher(0, this));
        MutableLiveData debugToggleEvents = getViewModel().getDebugToggleEvents();
        LifecycleOwner viewLifecycleOwner11 = getViewLifecycleOwner();
        LiveDataBinder.observeWithLifecycle(debugToggleEvents, viewLifecycleOwner11, new DialogLauncher(1, this));
        // Selector 6 updates the active-talker button's content description and tooltip from page
        // events.
        getViewModel().getPageEvents().observe(getViewLifecycleOwner(), new ViewStateObserver<>(6, this));
        LiveData activeTalkerEvents = getViewModel().getActiveTalkerEvents();
        LifecycleOwner viewLifecycleOwner12 = getViewLifecycleOwner();
        // Active-talker events that are true mark the view model confirmed (MeetingEventHandler
        // selector 2).
        LiveDataBinder.observeWithLifecycle(activeTalkerEvents, viewLifecycleOwner12, new MeetingEventHandler(2, this));
        MutableLiveData activeModeEvents = getViewModel().getActiveModeEvents();
        LifecycleOwner viewLifecycleOwner13 = getViewLifecycleOwner();
        LiveDataBinder.observeWithLifecycle(activeModeEvents, viewLifecycleOwner13, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer animationRes) {
                // Each value is a Lottie animation resource for the active-talker button, set
                // before it is played or jumped to its end.
                int intValue = animationRes.intValue();
                ((LottieAnimationView) PagerMeetingFragment.this.findViewCached(R.id.toggleActiveTalkerMode))
                        .setAnimation(intValue);
                LottieAnimationView lottieAnimationView = (LottieAnimationView) PagerMeetingFragment.this
                        .findViewCached(R.id.toggleActiveTalkerMode);
                // The animation plays only when the view is shown. A hidden view gets setProgress(1.0F)
                // instead.
                if (lottieAnimationView.isShown()) {
                    ((LottieAnimationView) PagerMeetingFragment.this.findViewCached(R.id.toggleActiveTalkerMode)).playAnimation();
                } else {
                    LottieAnimationView lottieAnimationView2 = (LottieAnimationView) PagerMeetingFragment.this
                            .findViewCached(R.id.toggleActiveTalkerMode);
                    lottieAnimationView2.setProgress(1.0F);
                }
                return Unit.INSTANCE;
            }
        });
        // Selector 7 swaps the lock icon; selector 8 enables the lock button and the options
        // menu's lock item.
        getViewModel().getMeetingLocked().observe(getViewLifecycleOwner(), new ViewStateObserver<>(7, this));
        getViewModel().getDebugState().observe(getViewLifecycleOwner(), new ViewStateObserver<>(8, this));
        getViewModel().getChatIcon().observe(getViewLifecycleOwner(), new Observer<ToolbarIconState>() {
            @Override
            public void onChanged(ToolbarIconState toolbarIconState) {
                // Both the icon and its content description follow the state, so screen readers
                // describe the icon shown; a missing chat view is skipped.
                ImageView imageView = (ImageView) PagerMeetingFragment.this.findViewCached(R.id.chat);
                if (imageView != null) {
                    Context iconContext = imageView.getContext();
                    int iconRes = toolbarIconState.getIconRes();
                    imageView.setImageDrawable(iconContext.getDrawable(iconRes));
                    imageView.setContentDescription(imageView.getContext().getString(toolbarIconState.getDescriptionRes()));
                }
            }
        });
        getViewModel().getNotesIcon().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer icon) {
                ImageView imageView = (ImageView) PagerMeetingFragment.this.findViewCached(R.id.notes);
                if (imageView != null) {
                    Context iconContext = imageView.getContext();
                    int iconRes = icon;
                    imageView.setImageDrawable(iconContext.getDrawable(iconRes));
                }
            }
        });
        getViewModel().getDebugInfo().observe(getViewLifecycleOwner(), new Observer<DebugInfo>() {
            @Override
            public void onChanged(DebugInfo debugInfo) {
                // The overlay is visible only while debugging is enabled; the stats text is set
                // even while collapsed and hidden, so it is current when expanded.
                if (debugInfo.isEnabled()) {
                    ConstraintLayout debugOverlay = (ConstraintLayout) PagerMeetingFragment.this
                            .findViewCached(R.id.debugOverlay);
                    NavigationHelper.setViewVisible(debugOverlay, true);
                    ((ImageView) PagerMeetingFragment.this.findViewCached(R.id.debugToggleOverlay))
                            .setImageResource(debugInfo.isExpanded() ? R.drawable.ic_debug_close : R.drawable.ic_debug_open);
                    TextView debugStats = (TextView) PagerMeetingFragment.this.findViewCached(R.id.debugStats);
                    NavigationHelper.setViewVisible(debugStats, debugInfo.isExpanded());
                    TextView debugStatsText = (TextView) PagerMeetingFragment.this.findViewCached(R.id.debugStats);
                    HeapInternal.suppress_android_widget_TextView_setText(debugStatsText, debugInfo.getStats());
                } else {
                    ConstraintLayout debugOverlay = (ConstraintLayout) PagerMeetingFragment.this
                            .findViewCached(R.id.debugOverlay);
                    NavigationHelper.setViewVisible(debugOverlay, false);
                }
            }
        });
        ((ImageView) findViewCached(R.id.debugToggleOverlay)).setOnClickListener(new ClickActionListener(1, this));
        ((NotificationsContainer) findViewCached(R.id.notificationsContainer)).setActionListener(this);
        ((ImageView) findViewCached(R.id.toggleMicrophoneButton)).setOnClickListener(new ToolbarClickListener(0, this));
        ((ImageView) findViewCached(R.id.lock)).setOnClickListener(new ToolbarClickListener(1, this));
        ((LottieAnimationView) findViewCached(R.id.recordingAnimationView)).setOnClickListener(new ToolbarClickListener(2, this));
        ((LottieAnimationView) findViewCached(R.id.toggleActiveTalkerMode)).setOnClickListener(new ToolbarClickListener(3, this));
        ((ImageView) findViewCached(R.id.chat)).setOnClickListener(new ToolbarClickListener(4, this));
        ((ImageView) findViewCached(R.id.notes)).setOnClickListener(new ToolbarClickListener(5, this));
        ((ImageView) findViewCached(R.id.moreOptions)).setOnClickListener(new ToolbarClickListener(6, this));
        ((ImageView) findViewCached(R.id.leaveMeeting)).setOnClickListener(new ToolbarClickListener(7, this));
        // Touches on the overlay go to OverlayTouchListener, which is given this fragment.
        findViewCached(R.id.touchOverlay).setOnTouchListener(new OverlayTouchListener(this));
        // Microphone, camera and close events go to ObservedActionListener with selectors 0, 1 and
        // 2.
        MutableLiveData micEvents = getViewModel().getMicrophoneEvents();
        LifecycleOwner viewLifecycleOwner14 = getViewLifecycleOwner();
        LiveDataBinder.observeWithLifecycle(micEvents, viewLifecycleOwner14, new ObservedActionListener(0, this));
        MutableLiveData cameraEvents = getViewModel().getCameraEvents();
        LifecycleOwner viewLifecycleOwner15 = getViewLifecycleOwner();
        LiveDataBinder.observeWithLifecycle(cameraEvents, viewLifecycleOwner15, new ObservedActionListener(1, this));
        LiveDataBinder.observeWithLifecycle(getViewModel().getCloseEvents(), getViewLifecycleOwner(),
                new ObservedActionListener(2, this));
    }

    /**
     * Resolved lazily, so the first call creates or fetches the fragment-scoped view model.
     */
    private final MeetingViewModel getViewModel() {
        return (MeetingViewModel) this.viewModelDelegate.getValue();
    }

    /**
     * Clears the cache as onDestroyView does, so the next lookups search the current view again.
     */
    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the view with this id under the current root, looking it up once and answering later
     * calls from viewCache. Before the view exists or after onDestroyView, getView() is null and
     * this returns null. A miss is stored as null, which the next call treats as uncached and
     * looks up again.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // get boxes the int key to an Integer, matching the key that put stores.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    /** Ends the notifications' move in fullscreen: their inset is applied again at the new place. */
    final class NotificationsAnimationEnd implements Runnable {
        NotificationsAnimationEnd(Observer<Boolean> fullscreenObserver) {
        }

        @Override
        public void run() {
            // The container may be gone by the time the animation ends, so the view is checked
            // before insets are requested.
            View notifications = findViewCached(R.id.notificationsContainer);
            if (notifications != null) {
                notifications.requestApplyInsets();
            }
        }
    }

    // One observer class for several meeting LiveData values; the selector picks which view state is bound.
    public static final class ViewStateObserver<T> implements Observer {
        /**
         * Chooses the case in onChanged; each instance handles only one case for its whole life.
         */
        public final int selector;
        public final Object target;

        public ViewStateObserver(int selector, Object target) {
            this.selector = selector;
            this.target = target;
        }

        /**
         * Values are unboxed directly, so the streams bound here must not deliver null Booleans,
         * except selector 7, which compares with TRUE.
         */
        @Override
        public final void onChanged(Object object) {
            int n2 = this.selector;
            switch (n2) {
                case 0: {
                    Boolean bl2 = (Boolean) object;
                    // Selector 0: the microphone button is selected when the value is false.
                    ImageView imageView = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleMicrophoneButton);
                    imageView.setSelected(bl2 ^ true);
                    return;
                }
                case 1: {
                    Boolean bl2 = (Boolean) object;
                    // Selector 1 does the same for the camera button, which ClickActionListener
                    // selector 0 reads to choose enable or disable.
                    ImageView imageView = (LottieAnimationView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleCameraButton);
                    imageView.setSelected(bl2 ^ true);
                    return;
                }
                case 2: {
                    // Selector 2: while true the camera button is disabled and loops a loader
                    // animation; false cancels it and restores the static camera image.
                    Boolean isInitialising = (Boolean) object;
                    LottieAnimationView animationView = (LottieAnimationView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleCameraButton);
                    animationView.setEnabled(isInitialising ^ true);
                    if (isInitialising) {
                        animationView.setAnimation(R.raw.dots_loader);
                        animationView.playAnimation();
                        return;
                    }
                    animationView.cancelAnimation();
                    animationView.setImageResource(R.drawable.on_off_camera_btn);
                    return;
                }
                case 3: {
                    Boolean isVisible = (Boolean) object;
                    LinearLayout linearLayout = (LinearLayout) ((PagerMeetingFragment) this.target).findViewCached(R.id.buttonsPanel);
                    // Selector 3: toggles the buttons panel through toggleVisibility, which also
                    // gets the overlay_button_size dimension.
                    NavigationHelper.toggleVisibility(linearLayout, isVisible, R.dimen.overlay_button_size);
                    return;
                }
                case 4: {
                    Boolean isVisible = (Boolean) object;
                    LinearLayout linearLayout = (LinearLayout) ((PagerMeetingFragment) this.target).findViewCached(R.id.connectingProgress);
                    NavigationHelper.setVisible(linearLayout, isVisible);
                    return;
                }
                case 5: {
                    Boolean visible = (Boolean) object;
                    // Selector 5: the emoji button shows or goes, the microphone button's margin
                    // switches between the three-button and two-button spacing, and any open emoji
                    // popup is closed.
                    View view = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleEmojiButton);
                    view.setVisibility(visible.booleanValue() ? View.VISIBLE : View.GONE);
                    if (visible) {
                        ImageView imageView = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleMicrophoneButton);
                        NavigationHelper.setHorizontalMargin(imageView, R.dimen.meeting_buttons_3_margin_horizontal, null, 2);
                    } else {
                        ImageView imageView = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleMicrophoneButton);
                        NavigationHelper.setHorizontalMargin(imageView, R.dimen.meeting_buttons_2_margin_horizontal, null, 2);
                    }
                    PopupWindow popupWindow = PagerMeetingFragment.getEmojiPopup((PagerMeetingFragment) this.target);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    return;
                }
                case 6: {
                    // Selector 6: true labels the button as switching to grid, false as switching
                    // to active talker; tooltips need API 26.
                    Boolean enable = (Boolean) object;
                    String string;
                    if (enable) {
                        string = ((PagerMeetingFragment) this.target).getString(R.string.button_switch_to_grid);
                    } else {
                        string = ((PagerMeetingFragment) this.target).getString(R.string.button_switch_to_active_talker);
                    }
                    ImageView imageView = (LottieAnimationView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleActiveTalkerMode);
                    imageView.setContentDescription(string);
                    if (Build.VERSION.SDK_INT >= 26) {
                        ImageView tooltipView = (LottieAnimationView) ((PagerMeetingFragment) this.target).findViewCached(R.id.toggleActiveTalkerMode);
                        tooltipView.setTooltipText(string);
                    }
                    return;
                }
                case 7: {
                    // Selector 7: only TRUE gives the locked icon; false and null give the
                    // unlocked one.
                    if (Boolean.TRUE.equals((Boolean) object)) {
                        ((ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.lock)).setImageResource(R.drawable.ic_lock);
                        return;
                    }
                    ((ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.lock)).setImageResource(R.drawable.ic_unlock);
                    return;
                }
                case 8: {
                    Boolean bl2 = (Boolean) object;
                    ImageView imageView = (ImageView) ((PagerMeetingFragment) this.target).findViewCached(R.id.lock);
                    // Selector 8: enables the lock button and, when an options menu is stored and
                    // contains it, its toggleLock item.
                    imageView.setEnabled(bl2);
                    PopupMenu popupMenu = PagerMeetingFragment.getOptionsMenu((PagerMeetingFragment) this.target);
                    if (popupMenu == null) return;
                    Menu menu = popupMenu.getMenu();
                    if (menu == null) return;
                    MenuItem menuItem = menu.findItem(R.id.toggleLock);
                    if (menuItem == null) return;
                    menuItem.setEnabled(bl2);
                    return;
                }
                case 9: {
                    Boolean bl2 = (Boolean) object;
                    ViewPager2 viewPager = (ViewPager2) ((PagerMeetingFragment) this.target).findViewCached(R.id.pager);
                    // Selector 9: true turns off swiping between pages; false turns it back on.
                    viewPager.setUserInputEnabled(bl2 ^ true);
                    return;
                }
                default:
                    throw null;
            }
        }
    }

    // Shared click listener; the selector picks the button it handles.
    public static final class ClickActionListener implements View.OnClickListener {
        /**
         * Selector 0 handles the camera button and selector 1 the debug overlay toggle, as wired
         * in onViewCreated.
         */
        public final int selector;
        public final Object target;

        /**
         * For the camera, a selected button reports Disable Video and calls
         * setVideoEnabled(false); an unselected one reports Enable Video and calls
         * setVideoEnabled(true). The debug toggle calls onButtonClicked.
         */
        @Override
        public final void onClick(View view) {
            int n2 = this.selector;
            if (n2 != 0) {
                if (n2 != 1) {
                    throw null;
                }
                HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                PagerMeetingFragment.viewModelOf((PagerMeetingFragment)this.target).onButtonClicked();
                return;
            }
            HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
            ScreenTracker screenTracker = ScreenTracker.instance;
            String string = view.isSelected() ? "Mobile App - Meeting - Disable Video" : "Mobile App - Meeting - Enable Video";
            ScreenTracker.trackAction(screenTracker, string, false, null, 6);
            PagerMeetingFragment.viewModelOf((PagerMeetingFragment)this.target).setVideoEnabled(view.isSelected() ^ true);
        }

        public ClickActionListener(int selector, Object target) {
            this.selector = selector;
            this.target = target;
        }
    }

    // Shared Boolean callback; the selector picks which dialog is shown.
    public static final class DialogLauncher extends Lambda implements Function1 {
        /**
         * Selector 0 is bound to debug overlay events and selector 1 to debug toggle events.
         */
        public final int selector;
        public final Object target;

        /**
         * Selector 0 creates a MeetingAlertDialog and selector 1 a MeetingNoticeDialog; either one
         * closes open popups first, goes to CallActions.setTargetFragment with this fragment, and
         * is stored so dismissPopups can reach it.
         */
        @Override
        public final Object invoke(Object object) {
            int n2 = this.selector;
            Object object2 = this.target;
            if (n2 != 0) {
                if (n2 != 1) throw null;
                ((Boolean)object).booleanValue();
                PagerMeetingFragment.closePopups((PagerMeetingFragment)object2);
                PagerMeetingFragment fragment = (PagerMeetingFragment)object2;
                MeetingNoticeDialog noticeDialog = new MeetingNoticeDialog();
                CallActions.setTargetFragment(noticeDialog, (PagerMeetingFragment)object2, null, null, 0, 14);
                PagerMeetingFragment.setDialog(fragment, noticeDialog);
                return Unit.INSTANCE;
            }
            ((Boolean)object).booleanValue();
            PagerMeetingFragment.closePopups((PagerMeetingFragment)object2);
            PagerMeetingFragment fragment = (PagerMeetingFragment)object2;
            MeetingAlertDialog alertDialog = new MeetingAlertDialog();
            CallActions.setTargetFragment(alertDialog, (PagerMeetingFragment)object2, null, null, 0, 14);
            PagerMeetingFragment.setDialog(fragment, alertDialog);
            return Unit.INSTANCE;
        }

        public DialogLauncher(int selector, Object target) {
            super(1);
            this.selector = selector;
            this.target = target;
        }
    }

    /**
     * Passes each integer value to ScreenTracker.logValue; a single shared instance is enough
     * since it holds no state.
     */
    static final class ValueLogObserver<T> implements Observer {
        public static final ValueLogObserver INSTANCE = new ValueLogObserver<>();

        @Override
        public void onChanged(Object object) {
            Integer n2 = (Integer) object;
            ScreenTracker screenTracker = ScreenTracker.instance;
            screenTracker.logValue(n2);
        }
    }

    /**
     * Tells the view model which page became visible or hidden, then asks the fragment's view to
     * apply insets again.
     */
    public static final class PageChangeCallback extends PageVisibilityChangeListener {
        final PagerMeetingFragment fragment;

        PageChangeCallback(PagerMeetingFragment pagerMeetingFragment) {
            this.fragment = pagerMeetingFragment;
        }

        @Override
        public void onPageVisibilityChange(int n2, boolean bl2) {
            super.onPageVisibilityChange(n2, bl2);
            Activity activity = this.fragment.getActivity();
            // Page visibility changes caused by a configuration change are not reported
            if (activity == null || !activity.isChangingConfigurations()) {
                PagerMeetingFragment.viewModelOf(this.fragment)
                        .onPageVisibilityChanged(PagerMeetingFragment.getPagerAdapter(this.fragment).pageAt(n2), bl2);
            }
            // Insets are requested after each visibility change, whether or not the view model was
            // told, as long as the view exists.
            View view = this.fragment.getView();
            if (view == null) return;
            view.requestApplyInsets();
        }
    }

    // Shared String callback; the selector picks between sharing and copying the text.
    public static final class MeetingValueHandler extends Lambda implements Function1 {
        /**
         * Selector 0 handles share links and selector 1 refresh events, as wired in onViewCreated.
         */
        public final int selector;
        public final Object target;

        /**
         * Selector 0 shares the text with the meeting share subject and title; selector 1 copies
         * it to the clipboard. Without a context neither happens.
         */
        @Override
        public final Object invoke(Object object) {
            Context context;
            int n2 = this.selector;
            Object object3 = this.target;
            if (n2 != 0) {
                if (n2 != 1) throw null;
                String string = (String)object;
                context = ((PagerMeetingFragment)object3).getContext();
                if (context == null) return Unit.INSTANCE;
                NavigationHelper.copyToClipboard(context, string);
                return Unit.INSTANCE;
            }
            String string = (String)object;
            context = ((PagerMeetingFragment)object3).getContext();
            if (context == null) return Unit.INSTANCE;
            String subject = ((PagerMeetingFragment)object3).getString(R.string.meeting_share_subject);
            String title = ((PagerMeetingFragment)object3).getString(R.string.meeting_share_title);
            CallActions.shareText(context, subject, string, title);
            return Unit.INSTANCE;
        }

        public MeetingValueHandler(int selector, Object target) {
            super(1);
            this.selector = selector;
            this.target = target;
        }
    }

    // Shared callback (selector 0 takes a Resource<Boolean>, the others a Boolean); the selector
    // picks which meeting state change it handles.
    public static final class MeetingEventHandler extends Lambda implements Function1 {
        /**
         * Selector 0 is bound to video state, 1 to navigation events and 2 to active-talker
         * events.
         */
        public final int selector;
        public final Object target;

        @Override
        public final Object invoke(Object object) {
            int n2 = this.selector;
            Object object2 = this.target;
            if (n2 != 0) {
                if (n2 != 1) {
                    if (n2 != 2) throw null;
                    // Selector 2: only true is acted on; false leaves the confirmed state alone.
                    if ((Boolean) object) {
                        PagerMeetingFragment.viewModelOf((PagerMeetingFragment)object2).setConfirmed(true);
                    }
                    return Unit.INSTANCE;
                }
                // Selector 1: true shows the battery-low dialog and false closes it if it is the
                // tracked one; the view model is told the value either way.
                boolean bl3 = (Boolean)object;
                if (bl3) {
                    PagerMeetingFragment.showBatteryLowDialog((PagerMeetingFragment)object2);
                } else {
                    PagerMeetingFragment.dismissDialogById((PagerMeetingFragment)object2, "dialog_battery_low");
                }
                PagerMeetingFragment.viewModelOf((PagerMeetingFragment)object2).setBatteryLow(bl3);
                return Unit.INSTANCE;
            }
            // The screen share state comes as a one-off value; one already handled (by a new pager) is skipped.
            Boolean bl4 = ((Resource<Boolean>) object).getContent();
            if (bl4 == null) return Unit.INSTANCE;
            // The adapter is updated before the selection changes; true then selects the
            // screen-share page, false asks the page callback to refresh the current page's
            // visibility.
            PagerMeetingFragment.getPagerAdapter((PagerMeetingFragment)object2).setScreenShareEnabled(bl4);
            if (bl4) {
                LiveDataBinder.setLiveValue(PagerMeetingFragment.viewModelOf((PagerMeetingFragment)object2).getSelectedPage(),
                        MeetingPage.SCREEN_SHARE);
            } else {
                PagerMeetingFragment.getPageChangeCallback((PagerMeetingFragment)object2).updateCurrentVisibility(true);
            }
            return Unit.INSTANCE;
        }

        public MeetingEventHandler(int selector, Object target) {
            super(1);
            this.selector = selector;
            this.target = target;
        }
    }
}
