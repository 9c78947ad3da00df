/*
 * Routes clicks from the join screen's buttons to a JoinMeetingFragment, with the id given at
 * construction picking the action. Id 0 submits the join request and 1 cancels joining. Ids 2 to 4
 * empty the code, email or name field and put the cursor back in it.
 * JoinMeetingFragment.onViewCreated creates one instance per button, each with its own id, and
 * every case records the click for analytics before acting.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputEditText;
import com.heapanalytics.android.internal.HeapInternal;

import net.intermedia.newmeeting.R;

import timber.log.Timber;

public final class ButtonClickListener implements View.OnClickListener {
   /**
    * Selects the branch in onClick. Only 0 to 4 are handled; any other value makes onClick throw a
    * NullPointerException.
    */
   public final int id;
   /**
    * Every branch casts this to JoinMeetingFragment, so it must be one.
    */
   public final Object target;

   public ButtonClickListener(int id, Object target) {
      this.id = id;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      AppCompatEditText editText;
      switch(this.id) {
      case 0:
         HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
         JoinMeetingFragment.access$submitJoinRequest((JoinMeetingFragment)this.target);
         break;
      case 1:
         HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
         Timber.d("Cancel join click");
         // Only the lobby model's joining flag changes here; this branch does not touch the
         // progress views.
         JoinMeetingFragment.access$getLobbyViewModel$p((JoinMeetingFragment)this.target).setJoining(false);
         break;
      case 2:
         HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
         editText = (TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.codeEditText);
         Editable code = editText.getText();
         // getText may return null, and then there is nothing to clear, but focus is still
         // requested below. Clearing runs the fragment's text watcher, which sends the empty text
         // to the view model and hides the clear button.
         if (code != null) {
            code.clear();
         }

         ((TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.codeEditText)).requestFocus();
         break;
      case 3:
         HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
         editText = (TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.emailEditText);
         Editable email = editText.getText();
         if (email != null) {
            email.clear();
         }

         ((TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.emailEditText)).requestFocus();
         break;
      case 4:
         HeapInternal.capture_android_view_View_OnClickListener_onClick(view);
         editText = (TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.nameEditText);
         Editable name = editText.getText();
         if (name != null) {
            name.clear();
         }

         ((TextInputEditText)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.nameEditText)).requestFocus();
         break;
      default:
         throw null;
      }

   }
}
