/*
 * Supplies the extra parameter for the logout analytics event, marking the logout as caused by
 * expiry.
 */
package net.evvotec.anymeeting.ui.fragment

import android.os.Bundle

/** Adds method=expired to the logout event's parameters: the service refused the user's token. */
object LogoutEventProperties : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) = bundle.putString("method", "expired")
}
