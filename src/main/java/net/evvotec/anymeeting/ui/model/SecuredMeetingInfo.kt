package net.evvotec.anymeeting.ui.model

/** What the secured-meeting dialog says, and the pending join its button goes on with. */
class SecuredMeetingInfo(val message: String, val data: PendingPermission)
