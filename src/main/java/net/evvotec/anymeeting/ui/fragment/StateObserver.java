/*
 * Reacts to lobby state changes for two screens. onChanged first checks whether the target is a
 * LobbyLockFragment and hands it to onLobbyLockChanged; otherwise it treats the target as the join
 * screen. There the connecting flag switches between the busy and idle layouts and locks the
 * inputs, while the connected and waiting flags navigate away. On the lobby lock screen the flags
 * navigate to the meeting, turn the page into a declined state, or record an action and close it.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.heapanalytics.android.internal.HeapInternal;

import kotlin.text.StringsKt;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.analytics.ScreenTracker;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.viewmodel.join.JoinViewModel;

/**
 * Observer for LobbyViewModel state. id 0 is connecting, 1 connected and 2 waiting. target must be
 * a JoinMeetingFragment, and each value must be a non-null Boolean. With a LobbyLockFragment as
 * target it observes LobbyLockViewModel instead: id 0 connected, 1 join request declined, 2 lobby
 * closed.
 */
public final class StateObserver<T> implements Observer {
   /**
    * Its meaning depends on the target's type, so the same number selects different branches in
    * the two handlers.
    */
   public final int id;
   public final Object target;

   public StateObserver(int id, Object target) {
      this.id = id;
      this.target = target;
   }

   @Override
   public final void onChanged(Object value) {
      // The type check must come before the id switch; otherwise a LobbyLockFragment target would
      // be cast to JoinMeetingFragment and throw a ClassCastException.
      if (this.target instanceof LobbyLockFragment) {
         this.onLobbyLockChanged(value);
         return;
      }
      switch(this.id) {
      case 0:
         Boolean connecting = (Boolean)value;
         // Unboxing makes a null value throw a NullPointerException, and the same holds in the
         // other branches.
         if (connecting) {
            JoinMeetingFragment.access$showConnecting((JoinMeetingFragment)this.target);
         } else {
            JoinMeetingFragment.access$resetJoinState((JoinMeetingFragment)this.target);
         }

         EditText codeEditText = (TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.codeEditText);
         // The code field itself is disabled, while for email and name the whole layout is, so
         // none of the three can be edited while connecting. The clear buttons follow the busy
         // state instead.
         codeEditText.setEnabled(!connecting);
         TextInputLayout emailLayout = (TextInputLayout)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.emailLayout);
         emailLayout.setEnabled(!connecting);
         TextInputLayout nameLayout = (TextInputLayout)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.nameLayout);
         nameLayout.setEnabled(!connecting);
         break;
      case 1:
         Boolean connected = (Boolean)value;
         if (connected) {
            JoinViewModel viewModel = JoinMeetingFragment.access$getJoinViewModel$p((JoinMeetingFragment)this.target);
            AppCompatEditText codeText = (TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.codeEditText);
            // The join model gets the trimmed code before navigation to the meeting screen. A
            // false value does nothing.
            viewModel.onConnected(StringsKt.trim(String.valueOf(codeText.getText())).toString());
            NavigationHelper.navigate((JoinMeetingFragment)this.target, R.id.action_joinMeetingFragment_to_meetingFragment, null, null, null, 14);
         }
         break;
      case 2:
         Boolean waiting = (Boolean)value;
         if (waiting) {
            // A false value leaves the screen as it is.
            NavigationHelper.navigate((JoinMeetingFragment)this.target, R.id.action_joinMeetingFragment_to_lobbyLockFragment, null, null, null, 14);
         }
         break;
      default:
         throw null;
      }

   }

   /**
    * Handles the lobby lock flags. A false value does nothing in any branch, and ids above 2 throw
    * a NullPointerException.
    */
   private void onLobbyLockChanged(Object t) {
      int i = this.id;
      if (i == 0) {
         Boolean isConnected = (Boolean) t;
         if (isConnected.booleanValue()) {
            NavigationHelper.navigate((LobbyLockFragment) this.target, R.id.action_lobbyLockFragment_to_meetingFragment, null, null, null, 14);
         }
      } else if (i == 1) {
         Boolean isDeclined = (Boolean) t;
         if (isDeclined.booleanValue()) {
            LobbyLockFragment lobbyLockFragment = (LobbyLockFragment) this.target;
            // The screen name is changed before tracking, so the declined state is recorded under
            // its own name.
            LobbyLockFragment.setScreenName(lobbyLockFragment, "waiting_room_join_request_declined");
            ScreenTracker screenTracker = ScreenTracker.INSTANCE;
            screenTracker.trackScreen(lobbyLockFragment, LobbyLockFragment.getScreenName(lobbyLockFragment));
            ((LottieAnimationView) ((LobbyLockFragment) this.target).findCachedView(R.id.progressAnimation)).pauseAnimation();
            LottieAnimationView lottieAnimationView = (LottieAnimationView) ((LobbyLockFragment) this.target).findCachedView(R.id.progressAnimation);
            // INVISIBLE keeps the animation's space in the layout, so the icon and text stay
            // where they are.
            lottieAnimationView.setVisibility(View.INVISIBLE);
            ((ImageView) ((LobbyLockFragment) this.target).findCachedView(R.id.mainIcon)).setImageResource(R.drawable.ic_lobby_lock_declined);
            HeapInternal.suppress_android_widget_TextView_setText((TextView) ((LobbyLockFragment) this.target).findCachedView(R.id.titleText), R.string.join_request_declined_title);
            // The icon, title and subtitle are replaced with their declined versions.
            HeapInternal.suppress_android_widget_TextView_setText((TextView) ((LobbyLockFragment) this.target).findCachedView(R.id.descText), R.string.join_request_declined_subtitle);
            TextView textView = (TextView) ((LobbyLockFragment) this.target).findCachedView(R.id.messageText);
            // Hides any host message shown earlier.
            textView.setVisibility(View.GONE);
         }
      } else if (i == 2) {
         Boolean isQuit = (Boolean) t;
         if (isQuit.booleanValue()) {
            // The close action is recorded before the screen closes.
            ScreenTracker.trackAction(ScreenTracker.INSTANCE, "Mobile App - Lobby - Close Lobby", false, null, 6);
            NavigationHelper.close((LobbyLockFragment) this.target);
         }
      } else {
         throw null;
      }
   }
}
