/*
 * Forwards the keyboard's Done action from the meeting code field (id 0) or the email field (id 1)
 * to the join view model's onEditorDone; both ids behave the same, and any other id throws.
 */
package net.evvotec.anymeeting.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {
   public final int id;
   public final Object target;

   public EditorActionListener(int id, Object target) {
      this.id = id;
      this.target = target;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      boolean handled = false;
      switch(this.id) {
      case 0:
         // Returning true consumes only IME_ACTION_DONE. Other actions, such as Next, return false
         // and are left to the system.
         if (actionId == EditorInfo.IME_ACTION_DONE) {
            JoinMeetingFragment.access$getJoinViewModel$p((JoinMeetingFragment)this.target).onEditorDone();
            handled = true;
         }

         return handled;
      case 1:
         if (actionId == EditorInfo.IME_ACTION_DONE) {
            JoinMeetingFragment.access$getJoinViewModel$p((JoinMeetingFragment)this.target).onEditorDone();
            handled = true;
         }

         return handled;
      default:
         throw null;
      }
   }
}
