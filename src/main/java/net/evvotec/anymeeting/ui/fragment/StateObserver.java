package net.evvotec.anymeeting.ui.fragment;

import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.intermedia.newmeeting.R;
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper;
import net.evvotec.anymeeting.ui.viewmodel.join.JoinViewModel;

/**
 * Observer for LobbyViewModel state. id 0 is connecting, 1 connected and 2 waiting. target must be
 * a JoinMeetingFragment, and each value must be a non-null Boolean.
 */
public final class StateObserver<T> implements Observer {
   public final int id;
   public final Object target;

   public StateObserver(int id, Object target) {
      this.id = id;
      this.target = target;
   }

   @Override
   public final void onChanged(Object value) {
      switch(this.id) {
      case 0:
         Boolean connecting = (Boolean)value;
         if (connecting) {
            JoinMeetingFragment.access$showConnecting((JoinMeetingFragment)this.target);
         } else {
            JoinMeetingFragment.access$resetJoinState((JoinMeetingFragment)this.target);
         }

         // While connecting, the code field itself is disabled, but email and name are disabled
         // through their layouts.
         EditText codeEditText = (TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.codeEditText);
         codeEditText.setEnabled(!connecting);
         TextInputLayout emailLayout = (TextInputLayout)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.emailLayout);
         emailLayout.setEnabled(!connecting);
         TextInputLayout nameLayout = (TextInputLayout)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.nameLayout);
         nameLayout.setEnabled(!connecting);
         break;
      case 1:
         Boolean connected = (Boolean)value;
         // Only true acts: the current code is reported before moving to the meeting screen. false
         // does nothing.
         if (connected) {
            JoinViewModel viewModel = JoinMeetingFragment.access$getJoinViewModel$p((JoinMeetingFragment)this.target);
            AppCompatEditText codeText = (TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.codeEditText);
            viewModel.onConnected(j.y.a.N(String.valueOf(codeText.getText())).toString());
            NavigationHelper.navigate((JoinMeetingFragment)this.target, R.id.action_joinMeetingFragment_to_meetingFragment, null, null, null, 14);
         }
         break;
      case 2:
         Boolean waiting = (Boolean)value;
         // Only true navigates to the lobby lock screen; false does nothing.
         if (waiting) {
            NavigationHelper.navigate((JoinMeetingFragment)this.target, R.id.action_joinMeetingFragment_to_lobbyLockFragment, null, null, null, 14);
         }
         break;
      default:
         // Any other id throws a NullPointerException.
         throw null;
      }

   }
}
