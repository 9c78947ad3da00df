/*
 * Shows validation errors from the join view model on the code, email and name input layouts of a
 * JoinMeetingFragment, with id 0, 1 or 2 picking the field. Each value is a string resource id or
 * null. A non-null id first resets the join progress views and is then turned into text. Null
 * clears the layout's error.
 */
package net.evvotec.anymeeting.ui.fragment;

import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputLayout;

import net.intermedia.newmeeting.R;

public final class ErrorObserver<T> implements Observer {
   public final int id;
   public final Object target;

   public ErrorObserver(int id, Object target) {
      this.id = id;
      this.target = target;
   }

   @Override
   public final void onChanged(Object value) {
      String error = null;
      switch(this.id) {
      case 0:
         // A null value leaves error null, so setError(null) below removes any message shown
         // earlier.
         Number codeError = (Integer)value;
         TextInputLayout codeLayout = (TextInputLayout)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.codeLayout);
         if (codeError != null) {
            int messageId = codeError.intValue();
            // Resetting before the error is shown brings back the Join and clear buttons, so the
            // user can correct the field and try again.
            JoinMeetingFragment.access$resetJoinState((JoinMeetingFragment)this.target);
            error = ((JoinMeetingFragment)this.target).getString(messageId);
         }

         codeLayout.setError(error);
         break;
      case 1:
         Number emailError = (Integer)value;
         TextInputLayout emailLayout = (TextInputLayout)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.emailLayout);
         if (emailError != null) {
            int messageId = emailError.intValue();
            JoinMeetingFragment.access$resetJoinState((JoinMeetingFragment)this.target);
            error = ((JoinMeetingFragment)this.target).getString(messageId);
         }

         emailLayout.setError(error);
         break;
      case 2:
         Number nameError = (Integer)value;
         TextInputLayout nameLayout = (TextInputLayout)((JoinMeetingFragment)this.target)._$_findCachedViewById(R.id.nameLayout);
         if (nameError != null) {
            int messageId = nameError.intValue();
            JoinMeetingFragment.access$resetJoinState((JoinMeetingFragment)this.target);
            error = ((JoinMeetingFragment)this.target).getString(messageId);
         }

         nameLayout.setError(error);
         break;
      default:
         // Only ids 0 to 2 are registered; anything else throws a NullPointerException.
         throw null;
      }

   }
}
