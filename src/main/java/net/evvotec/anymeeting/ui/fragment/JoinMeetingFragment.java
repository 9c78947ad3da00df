/*
 * Drives the join-meeting screen: fields for meeting code, email and name, a Join button, a cancel
 * button and a progress area. onViewCreated fills the fields from navigation arguments and the
 * join view model. It attaches text watchers that push every edit into that model, and observes
 * the model's LiveData for errors, dialogs, messages, focus requests, intents, permission requests
 * and lobby navigation. A second, lobby view model reports connecting, connected and waiting
 * states, which StateObserver turns into the busy layout or navigation. The static access$ methods
 * let the listener and observer classes in this package reach private members, and every view
 * lookup goes through a cache that onDestroyView empties.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.heapanalytics.android.internal.HeapInternal;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.common.LiveDataBinder;
import net.evvotec.anymeeting.data.datasource.calls.CallActions;
import net.evvotec.anymeeting.ui.MainActivity;
import net.evvotec.anymeeting.ui.event.EventLiveData;
import net.evvotec.anymeeting.ui.model.ErrorInfo;
import net.evvotec.anymeeting.ui.model.PendingPermission;
import net.evvotec.anymeeting.ui.model.SecuredMeetingInfo;
import net.evvotec.anymeeting.ui.util.InputFormatWatcher;
import net.evvotec.anymeeting.ui.util.PermissionRequester;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.DefaultFactory;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.util.extensions.OwnerProvider;
import net.evvotec.anymeeting.ui.viewmodel.join.JoinViewModel;
import net.evvotec.anymeeting.ui.viewmodel.lobby.LobbyViewModel;
import net.evvotec.anymeeting.ui.widgets.dialogs.DialogFactory;
import net.evvotec.anymeeting.ui.widgets.dialogs.MeetingDialogs;

public final class JoinMeetingFragment extends BaseMeetingFragment {
   /**
    * Maps a view id to the View found under the current root view. It is created on first lookup
    * and cleared when the view is destroyed, so views from an old hierarchy are not handed out
    * again.
    */
   private HashMap _$_findViewCache;
   /**
    * Join view model, built through OwnerProvider and the JOIN_MEETING factory.
    * createViewModelLazy defers creation until getJoinViewModel first reads it.
    */
   private final Lazy joinViewModelDelegate;
   /**
    * Lobby view model, built by the LOBBY factory. Its ViewModelLazyFactory receives the fragment
    * itself, where the join model's receives an OwnerProvider.
    */
   private final Lazy lobbyViewModelDelegate;

   public JoinMeetingFragment() {
      super(R.layout.fragment_join_meeting, null, null, null, false, 30, null);
      OwnerProvider ownerProvider = new OwnerProvider(this);
      DefaultFactory joinFactory = DefaultFactory.JOIN_MEETING;
      this.joinViewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(JoinViewModel.class), new ViewModelLazyFactory(6, ownerProvider), joinFactory);
      DefaultFactory lobbyFactory = DefaultFactory.LOBBY;
      this.lobbyViewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LobbyViewModel.class), new ViewModelLazyFactory(5, this), lobbyFactory);
   }

   /**
    * Puts the screen in the busy state: loading text, cancel button and spinner are shown. The
    * Join button is made INVISIBLE rather than GONE, so the layout keeps its space. The clear
    * buttons are disabled so a field can't be emptied mid-join. access$resetJoinState undoes each
    * of these steps, so change both together.
    */
   private final void showJoinProgress() {
      TextView loadingText = (TextView)this._$_findCachedViewById(R.id.loadingText);
      NavigationHelper.setVisible(loadingText, true);
      Button cancelBtn = (Button)this._$_findCachedViewById(R.id.cancelBtn);
      NavigationHelper.setVisible(cancelBtn, true);
      FrameLayout joinProgress = (FrameLayout)this._$_findCachedViewById(R.id.joinProgress);
      NavigationHelper.setVisible(joinProgress, true);
      Button joinBtn = (Button)this._$_findCachedViewById(R.id.joinBtn);
      joinBtn.setVisibility(View.INVISIBLE);
      this.setClearButtonsEnabled(false);
   }

   /**
    * Package-level accessors for the listener and observer classes, which cannot call the private
    * getters; the first call creates the model.
    */
   public static final JoinViewModel access$getJoinViewModel$p(JoinMeetingFragment fragment) {
      return fragment.getJoinViewModel();
   }

   public static final LobbyViewModel access$getLobbyViewModel$p(JoinMeetingFragment fragment) {
      return fragment.getLobbyViewModel();
   }

   /**
    * Undoes showJoinProgress. The loading text and cancel button become INVISIBLE, the Join button
    * is shown, the spinner is hidden and the clear buttons are enabled again. It is called from
    * ErrorObserver, the join error and lobby navigation observers, and StateObserver when
    * connecting turns false.
    */
   public static final void access$resetJoinState(JoinMeetingFragment fragment) {
      TextView loadingText = (TextView)fragment._$_findCachedViewById(R.id.loadingText);
      loadingText.setVisibility(View.INVISIBLE);
      Button cancelBtn = (Button)fragment._$_findCachedViewById(R.id.cancelBtn);
      cancelBtn.setVisibility(View.INVISIBLE);
      Button joinBtn = (Button)fragment._$_findCachedViewById(R.id.joinBtn);
      NavigationHelper.setVisible(joinBtn, true);
      FrameLayout joinProgress = (FrameLayout)fragment._$_findCachedViewById(R.id.joinProgress);
      NavigationHelper.setVisible(joinProgress, false);
      fragment.setClearButtonsEnabled(true);
   }

   /**
    * Starts a join. It hides the keyboard and switches to the busy state, then passes the code,
    * email and name to JoinViewModel.join. Each value is trimmed of surrounding whitespace, so a
    * code typed as " abc " is sent as "abc".
    */
   public static final void access$submitJoinRequest(JoinMeetingFragment fragment) {
      View view = fragment.getView();
      // Without a view there is no keyboard to hide, so that step is skipped.
      if (view != null) {
         NavigationHelper.hideKeyboard(view);
      }
      // The busy state is set before the model is asked to join; errors the model reports
      // afterwards undo it through access$resetJoinState.
      fragment.showJoinProgress();
      JoinViewModel viewModel = fragment.getJoinViewModel();
      AppCompatEditText codeEditText = (TextInputEditText)fragment._$_findCachedViewById(R.id.codeEditText);
      String code = StringsKt.trim(String.valueOf(codeEditText.getText())).toString();
      AppCompatEditText emailEditText = (TextInputEditText)fragment._$_findCachedViewById(R.id.emailEditText);
      String email = StringsKt.trim(String.valueOf(emailEditText.getText())).toString();
      AppCompatEditText nameEditText = (TextInputEditText)fragment._$_findCachedViewById(R.id.nameEditText);
      viewModel.join(code, email, StringsKt.trim(String.valueOf(nameEditText.getText())).toString());
   }

   /**
    * Used by StateObserver when the lobby model reports connecting. It shows the same busy state
    * as a manual join.
    */
   public static final void access$showConnecting(JoinMeetingFragment fragment) {
      fragment.showJoinProgress();
   }

   // The code field offers "Done" once email and name are filled in, otherwise "Next".
   public static final void access$updateImeOptions(JoinMeetingFragment fragment) {
      // The lookup returns null when the fragment has no view, and then the options are left
      // unchanged.
      EditText codeEditText = (TextInputEditText)fragment._$_findCachedViewById(R.id.codeEditText);
      if (codeEditText != null) {
         AppCompatEditText emailEditText = (TextInputEditText)fragment._$_findCachedViewById(R.id.emailEditText);
         Editable email = emailEditText.getText();
         int imeOptions;
         // isBlank treats text of only whitespace as empty, so an email of spaces keeps the action
         // at Next.
         if (email != null && !StringsKt.isBlank(email)) {
            AppCompatEditText nameEditText = (TextInputEditText)fragment._$_findCachedViewById(R.id.nameEditText);
            Editable name = nameEditText.getText();
            if (name != null && !StringsKt.isBlank(name)) {
               imeOptions = EditorInfo.IME_ACTION_DONE;
            } else {
               imeOptions = EditorInfo.IME_ACTION_NEXT;
            }
         } else {
            imeOptions = EditorInfo.IME_ACTION_NEXT;
         }
         codeEditText.setImeOptions(imeOptions);
      }
   }

   private final JoinViewModel getJoinViewModel() {
      return (JoinViewModel)this.joinViewModelDelegate.getValue();
   }

   private final LobbyViewModel getLobbyViewModel() {
      return (LobbyViewModel)this.lobbyViewModelDelegate.getValue();
   }

   /**
    * Enables or disables the three clear buttons together. The text watchers set their visibility
    * separately.
    */
   private final void setClearButtonsEnabled(boolean enabled) {
      Button clearCode = (Button)this._$_findCachedViewById(R.id.clearCode);
      clearCode.setEnabled(enabled);
      Button clearEmail = (Button)this._$_findCachedViewById(R.id.clearEmail);
      clearEmail.setEnabled(enabled);
      Button clearName = (Button)this._$_findCachedViewById(R.id.clearName);
      clearName.setEnabled(enabled);
   }

   /**
    * Returns the view with the given id under the fragment's root view, caching each result. With
    * no root view it returns null and caches nothing. A search that finds nothing stores null, and
    * a null entry counts as a miss, so that id is searched again on the next call.
    */
   public View _$_findCachedViewById(int viewId) {
      if (this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(viewId);
      if (view == null) {
         View root = this.getView();
         if (root == null) {
            return null;
         }
         view = root.findViewById(viewId);
         this._$_findViewCache.put(viewId, view);
      }

      return view;
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      HashMap cache = this._$_findViewCache;
      if (cache != null) {
         cache.clear();
      }

   }

   @Override
   public void handleDismiss(String id, Bundle data) {
   }

   @Override
   public void handleResult(String id, Bundle data) {
      // Dialog results go to the join view model with their dialog id. getActivity returns null if
      // the fragment is detached.
      this.getJoinViewModel().handleDialogResult(this.getActivity(), id, data);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cache is emptied after the base teardown, so later lookups search the next view
      // hierarchy instead of returning views from the destroyed one.
      HashMap cache = this._$_findViewCache;
      if (cache != null) {
         cache.clear();
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      // Records a screen view each time the fragment starts, so a return from the background is
      // counted again.
      ScreenTracker.INSTANCE.trackScreen(this, "join_screen");
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Arguments are applied only on first creation; on a restore they are not applied again and
      // cannot overwrite the restored state.
      if (savedInstanceState == null) {
         // The meeting code goes straight into its field. Password, name and email go to the view
         // model, which supplies name and email to their fields further down.
         HeapInternal.suppress_android_widget_TextView_setText((TextInputEditText)this._$_findCachedViewById(R.id.codeEditText),
               NavigationHelper.getStringArgument(this, R.string.arg_navigation_meeting_code));
         this.getJoinViewModel().applyArguments(NavigationHelper.getStringArgument(this, R.string.arg_navigation_meeting_password),
               NavigationHelper.getStringArgument(this, R.string.arg_navigation_name),
               NavigationHelper.getStringArgument(this, R.string.arg_navigation_email));
      }

      // InputFormatWatcher is added before the watcher below, so afterTextChanged reports the code
      // after any change InputFormatWatcher makes.
      HeapInternal.instrument_android_widget_TextView_addTextChangedListener((TextInputEditText)this._$_findCachedViewById(R.id.codeEditText), new InputFormatWatcher());
      TextInputEditText codeEditText = (TextInputEditText)this._$_findCachedViewById(R.id.codeEditText);
      HeapInternal.instrument_android_widget_TextView_addTextChangedListener(codeEditText, new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            // Every edit is copied into the view model. The clear button shows while the field has
            // at least one character; whitespace counts here, unlike in updateImeOptions.
            String text = String.valueOf(editable);
            JoinMeetingFragment.access$getJoinViewModel$p(JoinMeetingFragment.this).setMeetingCode(text);
            Button clearButton = (Button)JoinMeetingFragment.this._$_findCachedViewById(R.id.clearCode);
            if (clearButton != null) {
               boolean hasText;
               if (text.length() > 0) {
                  hasText = true;
               } else {
                  hasText = false;
               }

               NavigationHelper.setVisible(clearButton, hasText);
            }

         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      EditText codeField = (TextInputEditText)this._$_findCachedViewById(R.id.codeEditText);
      // The code field's Done action goes through EditorActionListener id 0.
      codeField.setOnEditorActionListener(new EditorActionListener(0, this));
      TextInputEditText emailEditText = (TextInputEditText)this._$_findCachedViewById(R.id.emailEditText);
      HeapInternal.instrument_android_widget_TextView_addTextChangedListener(emailEditText, new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            // Same as the code watcher, plus updateImeOptions, because the code field's action key
            // depends on email and name being filled in.
            String text = String.valueOf(editable);
            JoinMeetingFragment.access$getJoinViewModel$p(JoinMeetingFragment.this).setEmail(text);
            Button clearButton = (Button)JoinMeetingFragment.this._$_findCachedViewById(R.id.clearEmail);
            if (clearButton != null) {
               boolean hasText;
               if (text.length() > 0) {
                  hasText = true;
               } else {
                  hasText = false;
               }

               NavigationHelper.setVisible(clearButton, hasText);
            }

            JoinMeetingFragment.access$updateImeOptions(JoinMeetingFragment.this);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      TextInputEditText nameEditText = (TextInputEditText)this._$_findCachedViewById(R.id.nameEditText);
      HeapInternal.instrument_android_widget_TextView_addTextChangedListener(nameEditText, new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
            // Same pattern for the name field: model update, clear button visibility, then the
            // code field's action key.
            String text = String.valueOf(editable);
            JoinMeetingFragment.access$getJoinViewModel$p(JoinMeetingFragment.this).setName(text);
            Button clearButton = (Button)JoinMeetingFragment.this._$_findCachedViewById(R.id.clearName);
            if (clearButton != null) {
               boolean hasText;
               if (text.length() > 0) {
                  hasText = true;
               } else {
                  hasText = false;
               }

               NavigationHelper.setVisible(clearButton, hasText);
            }

            JoinMeetingFragment.access$updateImeOptions(JoinMeetingFragment.this);
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      // Setting the name and email text runs the watchers just attached. That writes the model's
      // values back to it and updates the clear buttons and the code field's action key.
      HeapInternal.suppress_android_widget_TextView_setText((TextInputEditText)this._$_findCachedViewById(R.id.nameEditText),
            this.getJoinViewModel().getName());
      EditText emailField = (TextInputEditText)this._$_findCachedViewById(R.id.emailEditText);
      HeapInternal.suppress_android_widget_TextView_setText(emailField, this.getJoinViewModel().getEmail());
      // The email field's Done action has the same effect as the code field's, through
      // EditorActionListener id 1.
      emailField.setOnEditorActionListener(new EditorActionListener(1, this));
      ((TextInputEditText)this._$_findCachedViewById(R.id.nameEditText)).clearFocus();

      // Each observer below is registered with the view's lifecycle owner rather than the
      // fragment, so it ends with this view, and the next onViewCreated registers fresh ones.
      MutableLiveData joinRequest = this.getJoinViewModel().getJoinRequest();
      LifecycleOwner joinRequestOwner = this.getViewLifecycleOwner();
      final class JoinRequestObserver extends Lambda implements Function1 {
         @Override
         public Object invoke(Object value) {
            ((Boolean)value).booleanValue();
            // The Boolean's value is not used; any emission submits a join with the field text as
            // it is at that moment.
            JoinMeetingFragment.access$submitJoinRequest(JoinMeetingFragment.this);
            return Unit.INSTANCE;
         }

         JoinRequestObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(joinRequest, joinRequestOwner, new JoinRequestObserver());

      LiveData readyToJoin = this.getJoinViewModel().getReadyToJoin();
      LifecycleOwner readyToJoinOwner = this.getViewLifecycleOwner();
      final class ReadyToJoinObserver extends Lambda implements Function1 {
         @Override
         public Object invoke(Object value) {
            // Only true triggers onReadyToJoin, with the trimmed code read from the field at that
            // moment.
            if ((Boolean)value) {
               JoinViewModel viewModel = JoinMeetingFragment.access$getJoinViewModel$p(JoinMeetingFragment.this);
               AppCompatEditText codeText = (TextInputEditText)JoinMeetingFragment.this._$_findCachedViewById(R.id.codeEditText);
               viewModel.onReadyToJoin(StringsKt.trim(String.valueOf(codeText.getText())).toString());
            }
            return Unit.INSTANCE;
         }

         ReadyToJoinObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(readyToJoin, readyToJoinOwner, new ReadyToJoinObserver());

      MutableLiveData permissionRequest = this.getJoinViewModel().getPermissionRequest();
      LifecycleOwner permissionRequestOwner = this.getViewLifecycleOwner();
      final class PermissionRequestObserver extends Lambda implements Function1 {
         @Override
         public Object invoke(Object value) {
            PendingPermission pendingPermission = (PendingPermission)value;
            Fragment fragment = JoinMeetingFragment.this;
            // Request code depends on the platform version.
            int requestCode = Build.VERSION.SDK_INT < 26 ? 302 : 301;
            FragmentActivity activity = fragment.getActivity();
            MainActivity mainActivity = activity instanceof MainActivity ? (MainActivity)activity : null;
            // If the host is not MainActivity, or it has no PermissionRequester, no request is
            // made.
            if (mainActivity != null) {
               PermissionRequester requester = mainActivity.getPermissionRequester();
               if (requester != null) {
                  requester.request(fragment.getActivity(), requestCode, new PermissionResultHandler(fragment, this, pendingPermission));
               }
            }
            return Unit.INSTANCE;
         }

         PermissionRequestObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(permissionRequest, permissionRequestOwner, new PermissionRequestObserver());

      // Field errors use ErrorObserver ids 0, 1 and 2 for code, email and name.
      this.getJoinViewModel().getCodeError().observe(this.getViewLifecycleOwner(), new ErrorObserver<>(0, this));
      this.getJoinViewModel().getEmailError().observe(this.getViewLifecycleOwner(), new ErrorObserver<>(1, this));
      this.getJoinViewModel().getNameError().observe(this.getViewLifecycleOwner(), new ErrorObserver<>(2, this));

      EventLiveData errorEvent = this.getJoinViewModel().getErrorEvent();
      LifecycleOwner errorOwner = this.getViewLifecycleOwner();
      final class JoinErrorObserver extends Lambda implements Function1 {
         @Override
         public Object invoke(Object value) {
            ErrorInfo error = (ErrorInfo)value;
            // A join error leaves the busy state and clears the lobby joining flag before the
            // dialog appears, so the user can retry once it is closed.
            JoinMeetingFragment.access$resetJoinState(JoinMeetingFragment.this);
            JoinMeetingFragment.access$getLobbyViewModel$p(JoinMeetingFragment.this).setJoining(false);
            Context context = JoinMeetingFragment.this.getContext();
            if (context != null) {
               DialogFactory.Companion companion = DialogFactory.COMPANION;
               String tag = error.getDialogId();
               // A missing dialog id becomes an empty tag rather than null.
               String dialogTag = tag == null ? "" : tag;
               String message = error.getMessage();
               String title = error.getTitle();
               Integer buttonText = error.getPositiveButtonRes();
               // The button text falls back to the platform's OK string when the error gives no
               // positive button resource. No dialog is shown when the fragment has no context.
               CallActions.show(DialogFactory.Companion.create(companion,
                     context, dialogTag, title, null, message, null, null,
                     buttonText != null ? buttonText.intValue() : android.R.string.ok, null, error.getExtras(), null, error.getPositiveButtonData(),
                     1384), JoinMeetingFragment.this, null, null, 0, 14);
            }
            return Unit.INSTANCE;
         }

         JoinErrorObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(errorEvent, errorOwner, new JoinErrorObserver());

      EventLiveData messageEvent = this.getJoinViewModel().getMessageEvent();
      LifecycleOwner messageOwner = this.getViewLifecycleOwner();
      final class MessageObserver extends Lambda implements Function1 {
         @Override
         public Object invoke(Object value) {
            String message = (String)value;
            Context context = JoinMeetingFragment.this.getContext();
            if (context != null) {
               // The message is dropped when the fragment is not attached to a context.
               NavigationHelper.showMessage(context, message);
            }
            return Unit.INSTANCE;
         }

         MessageObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(messageEvent, messageOwner, new MessageObserver());

      EventLiveData lobbyNavigation = this.getJoinViewModel().getLobbyNavigation();
      LifecycleOwner lobbyNavigationOwner = this.getViewLifecycleOwner();
      final class LobbyNavigationObserver extends Lambda
            implements Function1 {
         @Override
         public Object invoke(Object value) {
            Pair navigation = (Pair)value;
            // The busy state is cleared before navigating away.
            JoinMeetingFragment.access$resetJoinState(JoinMeetingFragment.this);
            // The model's pair becomes the lobby arguments: the first element is the hostname and
            // the second the login data, each under the key named by its string resource.
            Pair[] arguments = new Pair[2];
            String hostnameKey = JoinMeetingFragment.this.getString(R.string.arg_navigation_lobby_hostname);
            Object hostname = navigation.getFirst();
            arguments[0] = new Pair<>(hostnameKey, hostname);
            String loginDataKey = JoinMeetingFragment.this.getString(R.string.arg_navigation_lobby_logindata);
            Object loginData = navigation.getSecond();
            arguments[1] = new Pair<>(loginDataKey, loginData);
            Bundle bundle = BundleKt.bundleOf(arguments);
            NavigationHelper.navigate(JoinMeetingFragment.this,
                  R.id.action_joinMeetingFragment_to_lobbyFragment, bundle, null, null,
                  12);
            return Unit.INSTANCE;
         }

         LobbyNavigationObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(lobbyNavigation, lobbyNavigationOwner, new LobbyNavigationObserver());

      MutableLiveData focusRequest = this.getJoinViewModel().getFocusRequest();
      LifecycleOwner focusOwner = this.getViewLifecycleOwner();
      final class FocusRequestObserver extends Lambda implements Function1 {
         @Override
         public Object invoke(Object value) {
            // The value is a view id. An EditText takes focus directly; any other view is scrolled
            // to through the scroll view's requestChildFocus.
            int viewId = ((Number)value).intValue();
            // Searches under the view passed to onViewCreated, not through the lookup cache. An id
            // with no match is ignored.
            View target = view.findViewById(viewId);
            if (target != null) {
               if (target instanceof EditText) {
                  target.requestFocus();
               } else {
                  ((ScrollView)JoinMeetingFragment.this._$_findCachedViewById(R.id.scrollview))
                        .requestChildFocus(target, target);
               }
            }
            return Unit.INSTANCE;
         }

         FocusRequestObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(focusRequest, focusOwner, new FocusRequestObserver());

      MutableLiveData intentEvent = this.getJoinViewModel().getIntentEvent();
      LifecycleOwner intentOwner = this.getViewLifecycleOwner();
      final class IntentObserver extends Lambda implements Function1 {
         @Override
         public Object invoke(Object value) {
            Intent intent = (Intent)value;
            FragmentActivity activity = JoinMeetingFragment.this.getActivity();
            // The intent is not started when the fragment has no activity.
            if (activity != null) {
               CallActions.startIntent(activity, intent);
            }
            return Unit.INSTANCE;
         }

         IntentObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(intentEvent, intentOwner, new IntentObserver());

      EventLiveData securedMeetingEvent = this.getJoinViewModel().getSecuredMeetingEvent();
      LifecycleOwner securedMeetingOwner = this.getViewLifecycleOwner();
      final class SecuredMeetingObserver extends Lambda implements Function1 {
         @Override
         public Object invoke(Object value) {
            SecuredMeetingInfo info = (SecuredMeetingInfo)value;
            // Shows an info dialog with a fixed tag and title; the message and data come from the
            // event.
            CallActions.show(MeetingDialogs.newInfoDialog("dialog_meeting_secured",
                  R.string.dialog_meeting_secured_title, info.getMessage(), info.getData()),
                  JoinMeetingFragment.this, null, null, 0, 14);
            return Unit.INSTANCE;
         }

         SecuredMeetingObserver() {
            super(1);
         }
      }
      LiveDataBinder.observe(securedMeetingEvent, securedMeetingOwner, new SecuredMeetingObserver());

      // Lobby states use StateObserver ids 0, 1 and 2. Connecting toggles the busy state and locks
      // the fields, connected goes to the meeting, and waiting goes to the lobby lock screen.
      this.getLobbyViewModel().getConnecting().observe(this.getViewLifecycleOwner(), new StateObserver<>(0, this));
      this.getLobbyViewModel().getConnected().observe(this.getViewLifecycleOwner(), new StateObserver<>(1, this));
      this.getLobbyViewModel().getWaiting().observe(this.getViewLifecycleOwner(), new StateObserver<>(2, this));
      ((Button)this._$_findCachedViewById(R.id.joinBtn)).setOnClickListener(new ButtonClickListener(0, this));
      ((Button)this._$_findCachedViewById(R.id.cancelBtn)).setOnClickListener(new ButtonClickListener(1, this));
      ((Button)this._$_findCachedViewById(R.id.clearCode)).setOnClickListener(new ButtonClickListener(2, this));
      ((Button)this._$_findCachedViewById(R.id.clearEmail)).setOnClickListener(new ButtonClickListener(3, this));
      ((Button)this._$_findCachedViewById(R.id.clearName)).setOnClickListener(new ButtonClickListener(4, this));
      ((TextInputLayout)this._$_findCachedViewById(R.id.codeLayout)).setErrorIconDrawable(0);
      ((TextInputLayout)this._$_findCachedViewById(R.id.emailLayout)).setErrorIconDrawable(0);
      ((TextInputLayout)this._$_findCachedViewById(R.id.nameLayout)).setErrorIconDrawable(0);
      // Sets each clear button's visibility from its field's current text. This covers text set
      // before the watchers were attached, such as the code argument.
      Button clearCode = (Button)this._$_findCachedViewById(R.id.clearCode);
      AppCompatEditText codeText = (TextInputEditText)this._$_findCachedViewById(R.id.codeEditText);
      CharSequence code = codeText.getText();
      NavigationHelper.setVisible(clearCode, code != null && code.length() > 0);
      Button clearEmail = (Button)this._$_findCachedViewById(R.id.clearEmail);
      AppCompatEditText emailText = (TextInputEditText)this._$_findCachedViewById(R.id.emailEditText);
      CharSequence email = emailText.getText();
      NavigationHelper.setVisible(clearEmail, email != null && email.length() > 0);
      Button clearName = (Button)this._$_findCachedViewById(R.id.clearName);
      AppCompatEditText nameText = (TextInputEditText)this._$_findCachedViewById(R.id.nameEditText);
      CharSequence name = nameText.getText();
      NavigationHelper.setVisible(clearName, name != null && name.length() > 0);
   }

}
