/*
 * Opens the phone dialer with a number filled in when a view is tapped.
 */
package net.evvotec.anymeeting.ui.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import net.evvotec.anymeeting.data.datasource.calls.CallActions

/** Opens the dialer with [phoneNumber]. */
class PhoneClickListener(private val phoneNumber: String, enclosing: Any?) : View.OnClickListener {
    /**
     * ACTION_DIAL only fills in the dialer, so no call permission is needed and the user still
     * places the call.
     */
    override fun onClick(view: View) =
        CallActions.startActivitySafely(view.context, Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)))
}
