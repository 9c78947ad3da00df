/*
 * Holds the feedback form's state and turns it into an e-mail draft. setFeedbackType and
 * setDescription only store values, and sendFeedback reads them at the moment it is called, so the
 * draft always holds whatever was set last. The type is observable LiveData that starts at
 * PROBLEM, while the description is a plain field.
 */
package net.evvotec.anymeeting.ui.viewmodel.feedback

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import net.evvotec.anymeeting.data.datasource.calls.CallActions
import net.evvotec.anymeeting.domain.model.feedback.FeedbackType
import net.intermedia.newmeeting.R

/** The feedback form: its type and description are sent as an e-mail. */
class FeedbackViewModel(application: Application) : AndroidViewModel(application) {
    val feedbackType = MutableLiveData(FeedbackType.PROBLEM)
    private var description = ""

    fun setFeedbackType(type: FeedbackType) {
        feedbackType.value = type
    }

    fun setDescription(text: String) {
        description = text
    }

    fun sendFeedback(activity: FragmentActivity) {
        // The subject string takes two format arguments: the app name and the current feedback
        // type, formatted as its string form.
        val subject = activity.getString(R.string.send_feedback_subject, activity.getString(R.string.app_name), feedbackType.value)
        // ACTION_SENDTO with a bare mailto: URI limits the choice to e-mail apps. The recipient
        // comes from the send_feedback_email string, and the body is the stored description.
        CallActions.startActivitySafely(activity, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(activity.getString(R.string.send_feedback_email)))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, description))
    }
}
