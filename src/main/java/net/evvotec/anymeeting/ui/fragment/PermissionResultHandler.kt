/*
 * Routes one pending join's permission outcome into the join screen's view model: a grant hands on
 * the pending meeting, and a refusal hands on the rationale's text resource.
 */
package net.evvotec.anymeeting.ui.fragment

import androidx.fragment.app.Fragment
import net.evvotec.anymeeting.ui.model.PendingPermission
import net.evvotec.anymeeting.ui.util.PermissionCallback

/** The answer to the join screen's microphone and camera request for [pendingPermission]: on to the lobby, or the rationale. */
class PermissionResultHandler(
    private val fragment: Fragment,
    request: (PendingPermission) -> Unit,
    private val pendingPermission: PendingPermission
) : PermissionCallback {
    /**
     * Read anew at each call, so a fragment other than JoinMeetingFragment fails the cast.
     */
    private val viewModel get() = JoinMeetingFragment.`access$getJoinViewModel$p`(fragment as JoinMeetingFragment)

    override fun onPermissionGranted() = viewModel.onPermissionGranted(pendingPermission)

    override fun showPermissionRationale(messageRes: Int) = viewModel.onPermissionDenied(messageRes)
}
