/*
 * Shows the meeting quality and cellular quality settings as two rows, each with a comment, and
 * lets the user change either one through a single choice dialog. On view creation the view model
 * loads the settings, and CommentObserver copies its two comment strings into the rows.
 * LayoutClickListener asks the view model to start one selection or the other. The view model
 * answers by emitting ChoiceDialogData, which is turned into a SingleChoiceDialogFragment shown in
 * the child fragment manager. The choice returns to the view model, either directly as the
 * dialog's listener or through onItemSelected here.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.common.LiveDataBinder;
import net.evvotec.anymeeting.ui.model.ChoiceDialogData;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;
import net.evvotec.anymeeting.ui.viewmodel.settings.BandwidthSettingsViewModel;
import net.evvotec.anymeeting.ui.widgets.dialogs.SingleChoiceDialogFragment;

public final class BandwidthSettingsFragment extends BaseMeetingFragment implements SingleChoiceDialogFragment.ResultListener {
    /**
     * Maps view ids to views found in the current view only. The map is emptied in onDestroyView.
     */
    private HashMap _$_findViewCache;
    private final Lazy viewModelDelegate;

    public BandwidthSettingsFragment() {
        super(R.layout.fragment_settings_bandwidth, null, null, null, true, 14, null);
        OwnerProvider ownerProvider = new OwnerProvider(this);
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(BandwidthSettingsViewModel.class), new ViewModelLazyFactory(3, ownerProvider), DefaultFactory.FRAGMENT);
    }

    /**
     * Static accessor used by the dialog handler and the click listeners to reach the view model.
     */
    public static final BandwidthSettingsViewModel viewModelOf(BandwidthSettingsFragment fragment) {
        return fragment.getViewModel();
    }

    private final BandwidthSettingsViewModel getViewModel() {
        return (BandwidthSettingsViewModel) this.viewModelDelegate.getValue();
    }

    /** The choice of a dialog that the system recreated goes to the view model, like that of the dialog shown here. */
    @Override
    public void onItemSelected(String tag, SingleChoiceDialogFragment.Item item) {
        getViewModel().onItemSelected(tag, item);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view or finds and caches it, and returns null when the fragment has no
     * view. A lookup that finds nothing stores null, so the next call searches again.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reported on every start, so each visit is counted.
        ScreenTracker.INSTANCE.trackScreen(this, "settings_bandwidth");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Loaded on each view creation, before the observers below are attached.
        getViewModel().loadSettings();
        MutableLiveData choiceDialog = getViewModel().getChoiceDialog();
        // Bindings use the view lifecycle owner, so they end with the view and are not duplicated
        // when the view is recreated.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        // Shows a single choice dialog built from the emitted dialog data
        final class ChoiceDialogHandler extends Lambda<Unit> implements Function1<ChoiceDialogData, Unit> {
            @Override
            public Unit invoke(ChoiceDialogData dialogData) {
                int title = dialogData.getTitle();
                Iterable options = dialogData.getOptions();
                // The capacity is the number of options when they form a collection, and 10
                // otherwise.
                ArrayList<SingleChoiceDialogFragment.Item> items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(options, 10));
                int index = 0;
                // Items are numbered by position from 0. For example, the options "Low" and "High"
                // become items 0 and 1.
                for (Object option : options) {
                    int nextIndex = index + 1;
                    // index turns negative only after passing Integer.MAX_VALUE. In that case the
                    // loop stops with an exception instead of giving items wrong numbers.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    items.add(new SingleChoiceDialogFragment.Item(index, (String) option));
                    index = nextIndex;
                }
                // The dialog gets the selected option, the tag and the view model as its listener,
                // so the choice comes back under the same tag.
                SingleChoiceDialogFragment fragment = SingleChoiceDialogFragment.newInstance(title, items, dialogData.getSelectedOption(), dialogData.getTag(),
                        BandwidthSettingsFragment.viewModelOf(BandwidthSettingsFragment.this));
                FragmentManager childFragmentManager = BandwidthSettingsFragment.this.getChildFragmentManager();
                // Shown in this fragment's child fragment manager under the data's tag.
                fragment.show(childFragmentManager, dialogData.getTag());
                return Unit.INSTANCE;
            }

            ChoiceDialogHandler() {
                super(1);
            }
        }
        LiveDataBinder.bind(choiceDialog, viewLifecycleOwner, new ChoiceDialogHandler());
        // Ids 0 and 1 select the meeting quality comment row and the cellular comment row.
        getViewModel().getMeetingQualityComment().observe(getViewLifecycleOwner(), new CommentObserver(0, this));
        getViewModel().getCellularQualityComment().observe(getViewLifecycleOwner(), new CommentObserver(1, this));
        ((LinearLayout) _$_findCachedViewById(R.id.meetingQualityLayout)).setOnClickListener(new LayoutClickListener(0, this));
        ((LinearLayout) _$_findCachedViewById(R.id.cellularLayout)).setOnClickListener(new LayoutClickListener(1, this));
    }
}
