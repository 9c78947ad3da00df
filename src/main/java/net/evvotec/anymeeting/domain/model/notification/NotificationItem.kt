/*
 * An in-meeting notice pairs a notification type with ready-to-show text.
 */
package net.evvotec.anymeeting.domain.model.notification

/** A short in-meeting notification: what happened ([type]) and its [text]. */
class NotificationItem(val type: NotificationType, val text: String) {
    /** The meeting screen opens the join requests for JOIN_REQUEST (7) and the chat for CHAT_MESSAGE (12). */
    enum class NotificationType {
        /**
         * The enum's comment refers to constants by ordinal (JOIN_REQUEST is 7, CHAT_MESSAGE is
         * 12), so inserting a constant before them shifts those numbers.
         */
        PARTICIPANT_JOINED, PARTICIPANT_LEFT, MEETING_LOCKED, MEETING_UNLOCKED, RECORDING_STARTED, RECORDING_STOPPED,
        SETTINGS_CHANGED, JOIN_REQUEST, JOIN_REQUEST_DONE, SCREEN_SHARE_STARTED, SCREEN_SHARE_STOPPED, REACTION, CHAT_MESSAGE
    }
}
