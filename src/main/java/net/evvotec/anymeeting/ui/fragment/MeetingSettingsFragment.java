/*
 * Shows the in-meeting settings screen and keeps it in step with MeetingSettingsViewModel. Live
 * data from the view model flows into the views through observers bound to the view lifecycle:
 * switch states, which switches are enabled or visible, mic volume, blur state, the quality
 * comment and choice dialogs. User input flows back by two routes. Blur and mic volume changes are
 * sent at once, while the seven security switches are only read in onStop and passed to
 * saveSettings together. All view lookups go through a per-view cache that is emptied when the
 * view is destroyed, and back presses are routed through NavigationHelper while the fragment is
 * resumed.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.material.slider.Slider;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import timber.log.Timber;

import net.evvotec.anymeeting.common.LiveDataBinder;
import net.evvotec.anymeeting.janus.data.model.MeetingSettingsState;
import net.evvotec.anymeeting.janus.util.FeatureFlags;
import net.evvotec.anymeeting.ui.model.ChoiceDialogData;
import net.evvotec.anymeeting.ui.viewmodel.meeting.MeetingSettingsViewModel;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.widgets.dialogs.SingleChoiceDialogFragment;

import net.intermedia.newmeeting.R;

/**
 * Also serves as the result listener for single choice dialogs, so a choice reaches the view model
 * even when the dialog was recreated without the view model reference it was first given.
 */
public final class MeetingSettingsFragment extends BaseMeetingFragment implements SingleChoiceDialogFragment.ResultListener {
    /**
     * Holds the lazily created view model, so the instance is only built on the first
     * requireViewModel call. It is never read before the constructor has assigned it.
     */
    private final Lazy viewModelDelegate;
    /**
     * Maps view ids to views found under the current root view. It is created on first lookup and
     * emptied in onDestroyView, so that views from a destroyed hierarchy are not handed out after
     * the view is recreated.
     */
    private HashMap viewCache;
    // While it is active, back goes through NavigationHelper instead of the default pop.
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override // androidx.activity.OnBackPressedCallback
        public void handleOnBackPressed() {
            // Back is taken over from the default handling only while this callback is registered,
            // which onResume sets up.
            NavigationHelper.navigateBack(MeetingSettingsFragment.this);
        }
    };

    /**
     * Observer shared by several live data sources; {@code id} selects the handled one:
     * 0 notes switch visibility, 1 security switches enabled state, 2 background blur state.
     */
    public static final class StateObserver<T> implements Observer {
        /**
         * Chooses the branch in onChanged; any id other than 0, 1 or 2 reaches the default branch,
         * which throws a NullPointerException on the first emission.
         */
        public final int id;
        /**
         * Kept as Object and cast in every branch, so anything other than a
         * MeetingSettingsFragment fails with ClassCastException on the first emission.
         */
        public final Object fragment;

        public StateObserver(int i, Object obj) {
            this.id = i;
            this.fragment = obj;
        }

        @Override // androidx.lifecycle.Observer
        public final void onChanged(Object obj) {
            switch (this.id) {
                case 0:
                    Boolean bool = (Boolean) obj;
                    SwitchCompat switchCompat = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.canUseNotes);
                    Intrinsics.checkNotNullExpressionValue(switchCompat, "canUseNotes");
                    Intrinsics.checkNotNullExpressionValue(bool, "isVisible");
                    // A null emission fails the not-null check above with an exception before
                    // visibility is touched, so the source must emit only true or false.
                    switchCompat.setVisibility(bool.booleanValue() ? View.VISIBLE : View.GONE);
                    return;
                // One flag drives the enabled state of seven switches, muteOthers through
                // autoLock; backgroundBlur is left out and stays usable even when the controls are
                // disabled.
                case 1:
                    Boolean bool2 = (Boolean) obj;
                    SwitchCompat switchCompat2 = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.muteOthers);
                    Intrinsics.checkNotNullExpressionValue(switchCompat2, "muteOthers");
                    Intrinsics.checkNotNullExpressionValue(bool2, "it");
                    switchCompat2.setEnabled(bool2.booleanValue());
                    SwitchCompat switchCompat3 = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.unmuteSelf);
                    Intrinsics.checkNotNullExpressionValue(switchCompat3, "unmuteSelf");
                    switchCompat3.setEnabled(bool2.booleanValue());
                    SwitchCompat switchCompat4 = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.unmuteCamera);
                    Intrinsics.checkNotNullExpressionValue(switchCompat4, "unmuteCamera");
                    switchCompat4.setEnabled(bool2.booleanValue());
                    SwitchCompat switchCompat5 = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.shareScreen);
                    Intrinsics.checkNotNullExpressionValue(switchCompat5, "shareScreen");
                    switchCompat5.setEnabled(bool2.booleanValue());
                    SwitchCompat switchCompat6 = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.canUseChat);
                    Intrinsics.checkNotNullExpressionValue(switchCompat6, "canUseChat");
                    switchCompat6.setEnabled(bool2.booleanValue());
                    SwitchCompat switchCompat7 = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.canUseNotes);
                    Intrinsics.checkNotNullExpressionValue(switchCompat7, "canUseNotes");
                    switchCompat7.setEnabled(bool2.booleanValue());
                    SwitchCompat switchCompat8 = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.autoLock);
                    Intrinsics.checkNotNullExpressionValue(switchCompat8, "autoLock");
                    switchCompat8.setEnabled(bool2.booleanValue());
                    return;
                case 2:
                    Boolean bool3 = (Boolean) obj;
                    SwitchCompat switchCompat9 = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.backgroundBlur);
                    Intrinsics.checkNotNullExpressionValue(switchCompat9, "backgroundBlur");
                    Intrinsics.checkNotNullExpressionValue(bool3, "it");
                    // setChecked only fires the change listener when the value differs from the
                    // current state. When it does differ, the listener set in onViewCreated sends
                    // that same value back to setBackgroundBlur.
                    switchCompat9.setChecked(bool3.booleanValue());
                    return;
                default:
                    throw null;
            }
        }
    }

    /**
     * Click listener shared by several views; {@code id} 0 opens meeting quality, 1 toggles auto lock.
     */
    public static final class ClickHandler implements View.OnClickListener {
        /**
         * Picks the branch in onClick; any other value throws a NullPointerException on click.
         */
        public final int id;
        public final Object fragment;

        public ClickHandler(int i, Object obj) {
            this.id = i;
            this.fragment = obj;
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
            switch (this.id) {
                case 0:
                    HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                    // The quality screen is opened by the view model, and the fragment only
                    // records the event afterwards.
                    MeetingSettingsViewModel viewModel = ((MeetingSettingsFragment) this.fragment).requireViewModel();
                    viewModel.openMeetingQuality();
                    ScreenTracker screenTracker = ScreenTracker.tracker;
                    screenTracker.trackEvent("video quality");
                    return;
                case 1:
                    // The subtitle click is forwarded to the autoLock switch, so tapping the text
                    // toggles the switch just like tapping the switch itself, and not while it is disabled.
                    HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
                    SwitchCompat autoLock = (SwitchCompat) ((MeetingSettingsFragment) this.fragment).findViewCached(R.id.autoLock);
                    if (autoLock.isEnabled()) {
                        autoLock.performClick();
                    }
                    return;
                default:
                    throw null;
            }
        }
    }

    public MeetingSettingsFragment() {
        // Passes the settings layout and the close icon to the base fragment; the remaining
        // arguments are handed on unchanged.
        super(R.layout.fragment_meeting_settings, null, null, Integer.valueOf(R.drawable.ic_toolbar_close), true, 6, null);
        Function0 function0 = DefaultFactory.instance;
        // The view model is scoped to the owner that OwnerProvider gives for this fragment and
        // built through the given factory. It is only created when the delegate is first read.
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(MeetingSettingsViewModel.class), new ViewModelLazyFactory(15, new OwnerProvider(this)), function0);
    }

    /**
     * Every read goes through the lazy delegate, so repeated calls return the same instance for
     * the whole life of the fragment.
     */
    private final MeetingSettingsViewModel requireViewModel() {
        return (MeetingSettingsViewModel) this.viewModelDelegate.getValue();
    }

    /** The choice of a dialog that the system recreated goes to the view model, like that of the dialog shown here. */
    @Override
    public void onItemSelected(String tag, SingleChoiceDialogFragment.Item item) {
        requireViewModel().onItemSelected(tag, item);
    }

    @Override
    public void clearViewCache() {
        // The map may still be null if no lookup has happened yet, so it is only cleared when it
        // exists.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the view for the id from the cache, or looks it up under getView and stores it.
     * Before onCreateView or after the view is gone, it returns null without caching anything. A
     * lookup that finds nothing stores null, which reads back as a miss, so the search is tried
     * again on the next call.
     */
    public View findViewCached(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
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

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super.onDestroyView drops every reference to the old views. The next view
        // then starts with an empty cache, so switches and sliders are looked up again.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        OnBackPressedDispatcher onBackPressedDispatcher;
        super.onResume();
        ComponentActivity activity = getActivity();
        if (activity != null && (onBackPressedDispatcher = activity.getOnBackPressedDispatcher()) != null) {
            // The callback is bound to the view lifecycle, so it is dropped when the view is
            // destroyed; it is removed first, so that each resume leaves it registered once.
            this.backPressedCallback.remove();
            onBackPressedDispatcher.addCallback(getViewLifecycleOwner(), this.backPressedCallback);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        // The screen view is recorded on every start, so returning from the background counts as a
        // new view of the screen.
        ScreenTracker screenTracker = ScreenTracker.tracker;
        screenTracker.trackScreen(this, "meeting_settings");
    }

    @Override // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
        // The security switches have no change listeners; their states only reach the view model
        // here. The order must match saveSettings: mute others, unmute self, unmute camera, share
        // screen, chat, notes, auto lock. Swapping two arguments would store one setting under
        // another's name. The view still exists during onStop; if it did not, the lookups would
        // return null and the checks below would throw.
        MeetingSettingsViewModel requireViewModel = requireViewModel();
        SwitchCompat switchCompat = (SwitchCompat) findViewCached(R.id.muteOthers);
        Intrinsics.checkNotNullExpressionValue(switchCompat, "muteOthers");
        boolean isChecked = switchCompat.isChecked();
        SwitchCompat switchCompat2 = (SwitchCompat) findViewCached(R.id.unmuteSelf);
        Intrinsics.checkNotNullExpressionValue(switchCompat2, "unmuteSelf");
        boolean isChecked2 = switchCompat2.isChecked();
        SwitchCompat switchCompat3 = (SwitchCompat) findViewCached(R.id.unmuteCamera);
        Intrinsics.checkNotNullExpressionValue(switchCompat3, "unmuteCamera");
        boolean isChecked3 = switchCompat3.isChecked();
        SwitchCompat switchCompat4 = (SwitchCompat) findViewCached(R.id.shareScreen);
        Intrinsics.checkNotNullExpressionValue(switchCompat4, "shareScreen");
        boolean isChecked4 = switchCompat4.isChecked();
        SwitchCompat switchCompat5 = (SwitchCompat) findViewCached(R.id.canUseChat);
        Intrinsics.checkNotNullExpressionValue(switchCompat5, "canUseChat");
        boolean isChecked5 = switchCompat5.isChecked();
        SwitchCompat switchCompat6 = (SwitchCompat) findViewCached(R.id.canUseNotes);
        Intrinsics.checkNotNullExpressionValue(switchCompat6, "canUseNotes");
        boolean isChecked6 = switchCompat6.isChecked();
        SwitchCompat switchCompat7 = (SwitchCompat) findViewCached(R.id.autoLock);
        Intrinsics.checkNotNullExpressionValue(switchCompat7, "autoLock");
        requireViewModel.saveSettings(isChecked, isChecked2, isChecked3, isChecked4, isChecked5, isChecked6, switchCompat7.isChecked());
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Every lookup here runs after super.onViewCreated, when getView returns the new root, so
        // the cache fills from the new hierarchy.
        Group group = (Group) findViewCached(R.id.securitySettings);
        Intrinsics.checkNotNullExpressionValue(group, "securitySettings");
        // The whole security group is shown to the host only.
        group.setVisibility(requireViewModel().isHost() ? View.VISIBLE : View.GONE);
        SwitchCompat switchCompat = (SwitchCompat) findViewCached(R.id.autoLock);
        Intrinsics.checkNotNullExpressionValue(switchCompat, "autoLock");
        // Auto lock and its subtitle share one condition so that the clickable subtitle never
        // shows without its switch.
        switchCompat.setVisibility(requireViewModel().areSettingsEnabled() ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) findViewCached(R.id.autoLockSubtitle);
        Intrinsics.checkNotNullExpressionValue(textView, "autoLockSubtitle");
        textView.setVisibility(requireViewModel().areSettingsEnabled() ? View.VISIBLE : View.GONE);
        SwitchCompat switchCompat2 = (SwitchCompat) findViewCached(R.id.canUseChat);
        Intrinsics.checkNotNullExpressionValue(switchCompat2, "canUseChat");
        // Chat is only offered when both the host check and the feature flag pass. Notes
        // visibility, by contrast, comes from live data below.
        switchCompat2.setVisibility((requireViewModel().isHost() && FeatureFlags.isEnabled("hostCanChangeChatAndNotesSecuritySettings")) ? View.VISIBLE : View.GONE);
        // All observers use the view lifecycle owner rather than the fragment. This way they are
        // removed when the view is destroyed, and registering them again in the next onViewCreated
        // does not stack duplicates.
        requireViewModel().getNotesVisible().observe(getViewLifecycleOwner(), new StateObserver(0, this));
        MutableLiveData choiceDialog = requireViewModel().getChoiceDialog();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, "viewLifecycleOwner");
        // Shows a single choice dialog for every emitted dialog description
        final class ChoiceDialogMapper extends Lambda<Unit> implements Function1<ChoiceDialogData, Unit> {
            ChoiceDialogMapper() {
                super(1);
            }

            @Override
            public Unit invoke(ChoiceDialogData data) {
                Intrinsics.checkNotNullParameter(data, "it");
                int title = data.getTitle();
                Iterable iterable = data.getOptions();
                // The list is sized to the option count when the options are a Collection, or to
                // 10 otherwise, which only affects the initial capacity. For options of size 3,
                // the items are built with ids 0, 1 and 2.
                ArrayList<SingleChoiceDialogFragment.Item> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                int index = 0;
                for (Object item : iterable) {
                    // Each item's id is its position in data.getOptions(), so the selection passed
                    // to the dialog must use the same zero-based index. Every item is cast to
                    // String, and any other type throws ClassCastException.
                    items.add(new SingleChoiceDialogFragment.Item(index, (String) item));
                    index++;
                }
                // The view model is given to the dialog as the place for its result; the data's
                // tag is passed along so the chosen item can be matched to the dialog that
                // produced it.
                SingleChoiceDialogFragment fragment = SingleChoiceDialogFragment.newInstance(title, items, data.getSelectedOption(), data.getTag(),
                        MeetingSettingsFragment.this.requireViewModel());
                FragmentManager childFragmentManager = MeetingSettingsFragment.this.getChildFragmentManager();
                Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
                // Using the child fragment manager ties the dialog to this fragment. The tag
                // becomes the fragment tag, and onItemSelected receives it again.
                fragment.show(childFragmentManager, data.getTag());
                return Unit.INSTANCE;
            }
        }
        // Each value delivered by the binder builds and shows a new dialog. Whether an already
        // shown value is delivered again after a view is recreated depends on LiveDataBinder.
        LiveDataBinder.bind(choiceDialog, viewLifecycleOwner, new ChoiceDialogMapper());
        requireViewModel().getMeetingQualityComment().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(String str) {
                TextView textView2 = (TextView) MeetingSettingsFragment.this.findViewCached(R.id.meetingQualityComment);
                Intrinsics.checkNotNullExpressionValue(textView2, "meetingQualityComment");
                // The comment text is set on each emission; a null string reaches the text view as
                // given.
                HeapInternal.suppress_android_widget_TextView_setText(textView2, str);
            }
        });
        // These switches only show the state; setting them here does not call the view model,
        // because their values are read back in onStop.
        requireViewModel().getSettingsState().observe(getViewLifecycleOwner(), new Observer<MeetingSettingsState>() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(MeetingSettingsState meetingSettingsState) {
                SwitchCompat switchCompat3 = (SwitchCompat) MeetingSettingsFragment.this.findViewCached(R.id.muteOthers);
                Intrinsics.checkNotNullExpressionValue(switchCompat3, "muteOthers");
                switchCompat3.setChecked(meetingSettingsState.isMuteOthers());
                SwitchCompat switchCompat4 = (SwitchCompat) MeetingSettingsFragment.this.findViewCached(R.id.unmuteSelf);
                Intrinsics.checkNotNullExpressionValue(switchCompat4, "unmuteSelf");
                switchCompat4.setChecked(meetingSettingsState.isUnmuteSelf());
                SwitchCompat switchCompat5 = (SwitchCompat) MeetingSettingsFragment.this.findViewCached(R.id.unmuteCamera);
                Intrinsics.checkNotNullExpressionValue(switchCompat5, "unmuteCamera");
                switchCompat5.setChecked(meetingSettingsState.isUnmuteCamera());
                SwitchCompat switchCompat6 = (SwitchCompat) MeetingSettingsFragment.this.findViewCached(R.id.shareScreen);
                Intrinsics.checkNotNullExpressionValue(switchCompat6, "shareScreen");
                switchCompat6.setChecked(meetingSettingsState.isShareScreen());
                SwitchCompat switchCompat7 = (SwitchCompat) MeetingSettingsFragment.this.findViewCached(R.id.canUseChat);
                Intrinsics.checkNotNullExpressionValue(switchCompat7, "canUseChat");
                switchCompat7.setChecked(meetingSettingsState.isCanUseChat());
                SwitchCompat switchCompat8 = (SwitchCompat) MeetingSettingsFragment.this.findViewCached(R.id.canUseNotes);
                Intrinsics.checkNotNullExpressionValue(switchCompat8, "canUseNotes");
                switchCompat8.setChecked(meetingSettingsState.isCanUseNotes());
                SwitchCompat switchCompat9 = (SwitchCompat) MeetingSettingsFragment.this.findViewCached(R.id.autoLock);
                Intrinsics.checkNotNullExpressionValue(switchCompat9, "autoLock");
                switchCompat9.setChecked(meetingSettingsState.isAutoLock());
            }
        });
        // Shares the StateObserver type with the notes and blur observers; id 1 selects the
        // enabled-state branch.
        requireViewModel().getControlsEnabled().observe(getViewLifecycleOwner(), new StateObserver(1, this));
        requireViewModel().getMicVolume().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Integer num) {
                Slider slider = (Slider) MeetingSettingsFragment.this.findViewCached(R.id.micVolumeSlider);
                Intrinsics.checkNotNullExpressionValue(slider, "micVolumeSlider");
                // A null emission throws here when it is unboxed, so the source must always hold a
                // number.
                float volume = num.intValue();
                Slider slider2 = (Slider) MeetingSettingsFragment.this.findViewCached(R.id.micVolumeSlider);
                Intrinsics.checkNotNullExpressionValue(slider2, "micVolumeSlider");
                float min = Math.min(volume, slider2.getValueTo());
                Slider slider3 = (Slider) MeetingSettingsFragment.this.findViewCached(R.id.micVolumeSlider);
                Intrinsics.checkNotNullExpressionValue(slider3, "micVolumeSlider");
                // The value is clamped into the slider's range, because the slider rejects a value
                // outside valueFrom to valueTo. With a range of 0 to 100, an input of 150 becomes
                // min(150, 100) = 100 and then max(100, 0) = 100. An input of -5 becomes min(-5,
                // 100) = -5 and then max(-5, 0) = 0.
                slider.setValue(Math.max(min, slider3.getValueFrom()));
            }
        });
        // The blur observer is registered before the listener below. Even so, the first value
        // arrives only once the view lifecycle is started, and by then the listener is in place.
        requireViewModel().getBackgroundBlur().observe(getViewLifecycleOwner(), new StateObserver(2, this));
        ((SwitchCompat) findViewCached(R.id.backgroundBlur)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override // android.widget.CompoundButton.OnCheckedChangeListener
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                HeapInternal.capture_android_widget_CompoundButton_OnCheckedChangeListener_onCheckedChanged(compoundButton, z);
                // The new state is sent at once, unlike the security switches. Programmatic
                // changes from the blur observer pass through here as well, whenever they differ
                // from the current state.
                MeetingSettingsFragment.this.requireViewModel().setBackgroundBlur(z);
            }
        });
        ((Slider) findViewCached(R.id.micVolumeSlider)).addOnChangeListener(new Slider.OnChangeListener() {
            @Override // com.google.android.material.slider.BaseOnChangeListener
            public void onValueChange(Slider slider, float f, boolean z) {
                Intrinsics.checkNotNullParameter(slider, "<anonymous parameter 0>");
                Timber.d("Slider set to " + f + " fromUser=" + z);
                // Only moves made by the user are sent. The setValue calls from the mic volume
                // observer report fromUser as false, so a value coming from the view model is not
                // written straight back to it. The float is truncated toward zero, so 42.9 becomes
                // 42.
                if (z) {
                    MeetingSettingsFragment.this.requireViewModel().setMicVolume((int) f);
                }
            }
        });
        ((LinearLayout) findViewCached(R.id.meetingQualityLayout)).setOnClickListener(new ClickHandler(0, this));
        ((TextView) findViewCached(R.id.autoLockSubtitle)).setOnClickListener(new ClickHandler(1, this));
    }
}
