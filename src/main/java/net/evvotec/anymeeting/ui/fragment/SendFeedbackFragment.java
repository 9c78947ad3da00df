/*
 * Lets the user pick a feedback type from a chip group and type a description, and sends the
 * feedback through FeedbackViewModel from a toolbar menu item. Checking a chip writes the type
 * into the view model, whose observed feedback type then checks the matching chip and sets the
 * hint text. Each edit of the description is copied into the view model and turns the send item on
 * or off depending on whether the text is blank. Views are looked up through an id cache that
 * onDestroyView clears. The send item is kept from onCreateOptionsMenu, and code that uses it
 * first checks that it exists.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import com.google.android.material.chip.ChipGroup;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.domain.model.feedback.FeedbackType;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;
import net.evvotec.anymeeting.ui.viewmodel.feedback.FeedbackViewModel;

public final class SendFeedbackFragment
extends BaseMeetingFragment {
    /**
     * Null until onCreateOptionsMenu finds the send item, so the text watcher must check it before
     * use.
     */
    private MenuItem sendMenuItem;
    private HashMap viewCache;
    /**
     * The view model is built on first getValue, so the first getViewModel call creates it and
     * later calls reuse that instance.
     */
    private final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(FeedbackViewModel.class), new ViewModelLazyFactory(21, new OwnerProvider(this)), DefaultFactory.instance);

    public SendFeedbackFragment() {
        super(R.layout.fragment_send_feedback, null, null, Integer.valueOf(R.drawable.ic_toolbar_close), true, 6, null);
    }

    /**
     * Static accessors that let the anonymous listeners below reach the private menu item and view
     * model.
     */
    public static final MenuItem sendMenuItemOf(SendFeedbackFragment sendFeedbackFragment) {
        return sendFeedbackFragment.sendMenuItem;
    }

    public static final FeedbackViewModel viewModelOf(SendFeedbackFragment sendFeedbackFragment) {
        return sendFeedbackFragment.getViewModel();
    }

    private final FeedbackViewModel getViewModel() {
        return (FeedbackViewModel)this.viewModel.getValue();
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns a cached view when there is one, and otherwise looks the id up in the current root
     * view. When the fragment has no view it returns null and caches nothing. A null lookup result
     * is stored, but because a null hit falls through, the next call looks the id up again.
     */
    public View getCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(viewId);
        if (view != null) return view;
        view = this.getView();
        if (view == null) {
            return null;
        }
        view = view.findViewById(viewId);
        this.viewCache.put(viewId, view);
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.send_feedback, menu);
        // The item reference is kept so that later text changes can enable or disable it.
        MenuItem menuItem = this.sendMenuItem = menu.findItem(R.id.send_feedback_item);
        if (menuItem == null) return;
        EditText editText = (EditText)this.getCachedView(R.id.descriptionEditText);
        Editable editable = editText.getText();
        // The enabled state is set from the text already present, so a rebuilt menu matches the
        // field. For example, "  " is blank and leaves the item disabled, while "ok" enables it.
        menuItem.setEnabled(StringsKt.isBlank(editable) ^ true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping cached views here stops views of a destroyed hierarchy from being returned
        // after the view is recreated.
        this.clearViewCache();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning false for other items leaves them to other handlers.
        if (menuItem.getItemId() != R.id.send_feedback_item) return false;
        FragmentActivity activity = this.getActivity();
        // The feedback is sent only while the fragment is attached to an activity, but the action
        // is tracked either way.
        if (activity != null) {
            this.getViewModel().sendFeedback(activity);
        }
        ScreenTracker screenTracker = ScreenTracker.instance;
        screenTracker.trackAction("send feedback");
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        ScreenTracker.instance.trackScreen(this, "send_feedback");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.getViewModel().getFeedbackType().observe(this.getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object object) {
                FeedbackType feedbackType = (FeedbackType)object;
                ChipGroup chipGroup = (ChipGroup)SendFeedbackFragment.this.getCachedView(R.id.feedbackTypeChipGroup);
                int chipId;
                // Maps the type's ordinal to a chip: 0 to problem, 1 to idea, 2 to other. This
                // must match the declaration order of the FeedbackType constants, and any other
                // ordinal throws.
                switch (feedbackType.ordinal()) {
                    default: {
                        throw new NoWhenBranchMatchedException();
                    }
                    case 2: {
                        chipId = R.id.otherChip;
                        break;
                    }
                    case 1: {
                        chipId = R.id.ideaChip;
                        break;
                    }
                    case 0: {
                        chipId = R.id.problemChip;
                    }
                }
                chipGroup.check(chipId);
                TextView textView = (TextView)SendFeedbackFragment.this.getCachedView(R.id.feedbackTypeHint);
                String string;
                // Uses the same ordinal mapping to pick the hint string shown under the chips.
                switch (feedbackType.ordinal()) {
                    default: {
                        throw new NoWhenBranchMatchedException();
                    }
                    case 2: {
                        string = SendFeedbackFragment.this.getString(R.string.send_feedback_type_other_hint);
                        break;
                    }
                    case 1: {
                        string = SendFeedbackFragment.this.getString(R.string.send_feedback_type_idea_hint);
                        break;
                    }
                    case 0: {
                        string = SendFeedbackFragment.this.getString(R.string.send_feedback_type_problem_hint);
                    }
                }
                // The hint is set through the analytics helper's wrapper rather than a direct
                // setText call.
                HeapInternal.suppress_android_widget_TextView_setText(textView, string);
            }
        });
        ((ChipGroup)this.getCachedView(R.id.feedbackTypeChipGroup)).setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(ChipGroup chipGroup, int n2) {
                FeedbackViewModel feedbackViewModel = SendFeedbackFragment.viewModelOf(SendFeedbackFragment.this);
                FeedbackType feedbackType;
                // The reverse mapping, from chip id to type. Any id other than the three chips
                // throws IllegalArgumentException.
                if (n2 != R.id.ideaChip) {
                    if (n2 != R.id.otherChip) {
                        if (n2 != R.id.problemChip) {
                            throw new IllegalArgumentException("Illegal chip id");
                        }
                        feedbackType = FeedbackType.PROBLEM;
                    } else {
                        feedbackType = FeedbackType.OTHER;
                    }
                } else {
                    feedbackType = FeedbackType.IDEA;
                }
                feedbackViewModel.setFeedbackType(feedbackType);
            }
        });
        EditText editText = (EditText)this.getCachedView(R.id.descriptionEditText);
        NavigationHelper.setupEditText(editText);
        // Served from the cache filled by the lookup just above.
        EditText descriptionEditText = (EditText)this.getCachedView(R.id.descriptionEditText);
        HeapInternal.instrument_android_widget_TextView_addTextChangedListener(descriptionEditText, new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole current text is pushed to the view model on every edit, so the view
                // model always holds the latest description.
                String string = String.valueOf(editable);
                SendFeedbackFragment.viewModelOf(SendFeedbackFragment.this).setDescription(string);
                MenuItem menuItem = SendFeedbackFragment.sendMenuItemOf(SendFeedbackFragment.this);
                // Before the options menu exists there is no item to update. onCreateOptionsMenu
                // later sets its state from the text.
                if (menuItem == null) return;
                EditText editText = (EditText)SendFeedbackFragment.this.getCachedView(R.id.descriptionEditText);
                Editable text = editText.getText();
                menuItem.setEnabled(StringsKt.isBlank(text) ^ true);
            }

            // Only the after-change callback is needed, so the other two are empty.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int n2, int n3, int n4) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int n2, int n3, int n4) {
            }
        });
    }

}
