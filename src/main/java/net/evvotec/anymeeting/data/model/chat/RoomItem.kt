/*
 * Entry of the waiting room's feed; MeetingSession adds each host message as
 * MESSAGE_TO_WAITING_ROOM.
 */
package net.evvotec.anymeeting.data.model.chat

/** An item of the meeting room's feed: what it is and its text. */
class RoomItem(val type: Type, val text: String) {
    enum class Type { MESSAGE_TO_WAITING_ROOM }
}
