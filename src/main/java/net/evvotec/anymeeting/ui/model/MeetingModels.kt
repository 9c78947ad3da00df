/*
 * Holds immutable values that the meeting screen's view model hands to its views. None of them has
 * behaviour. The dialog values carry ids and data so that button results can be matched back to
 * them.
 */
package net.evvotec.anymeeting.ui.model

import android.graphics.RectF
import android.os.Bundle

/** The attendee tab's badge: join requests not seen yet, and everyone in the meeting and waiting. */
class BadgeInfo(val unreadCount: Int, val totalCount: Int)

/** The debug overlay: shown while [isEnabled], with the call statistics [stats] while [isExpanded]. */
class DebugInfo(val isEnabled: Boolean, val isExpanded: Boolean, val stats: CharSequence)

/** A question for the user; its buttons come back to the meeting screen under [dialogId] with [data]. */
class DialogConfig @JvmOverloads constructor(
    val dialogId: String,
    val title: String?,
    val message: String,
    val positiveButton: String,
    val negativeButton: String? = null,
    val neutralButton: String? = null,
    val icon: Int? = null,
    val data: Bundle? = null
)

/** A reaction; [image] is its character, the name is what the meeting server passes on. */
enum class Emoji(val image: String) {
    /**
     * Declaration order is the picker's order, since the picker indexes values() by position.
     */
    THUMBS_UP("\uD83D\uDC4D"), CLAP("\uD83D\uDC4F"), LAUGH("\uD83D\uDE02"), HEART("\u2764\uFE0F"),
    SURPRISED("\uD83D\uDE2E"), CELEBRATE("\uD83C\uDF89")
}

/** A reaction flying from [startBounds] to [targetBounds], in screen coordinates. */
class EmojiInfo(val emoji: Emoji, val startBounds: RectF, val targetBounds: RectF)

/** A dialog that says which one it is. */
interface IdentifiableDialog {
    val dialogId: String?
}
