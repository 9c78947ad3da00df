/*
 * Shows chat messages in a RecyclerView built in code, one vertical row per message with a
 * sender-and-time line above the text. Messages and participant names are set separately. Each
 * bind looks the sender up in the latest names, so renaming a participant relabels their past
 * messages.
 */
package net.evvotec.anymeeting.ui.fragment.meeting.chat

import android.text.format.DateFormat
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import net.evvotec.anymeeting.common.Resource
import net.evvotec.anymeeting.data.model.chat.ChatMessage
import net.evvotec.anymeeting.janus.data.model.Participant
import net.intermedia.newmeeting.R

/** The chat's messages, newest first: sender (the participant's current name), time and text. */
class ChatAdapter : RecyclerView.Adapter<ChatAdapter.Holder>() {
    private var items: List<Resource<ChatMessage>> = emptyList()
    /**
     * Maps a participant id to its current display name, and setUsers replaces it as a whole.
     */
    private var names: Map<Long, String> = emptyMap()

    class Holder(view: LinearLayout) : RecyclerView.ViewHolder(view) {
        val sender = TextView(view.context).also(view::addView)
        val text = TextView(view.context).also(view::addView)
    }

    /** New messages put at the top are announced as inserted there, so the list can scroll to them. */
    fun setItems(items: List<Resource<ChatMessage>>?) {
        val old = this.items
        this.items = items.orEmpty()
        // For example, an old list [a,b] and a new list [c,a,b] give added 1 and a tail equal to
        // the old list, so only position 0 is inserted. A shorter, same-size or reordered list
        // redraws everything.
        val added = this.items.size - old.size
        if (added > 0 && this.items.subList(added, this.items.size) == old) notifyItemRangeInserted(0, added) else notifyDataSetChanged()
    }

    fun setUsers(users: List<Participant>) {
        names = users.associate { it.id to it.display }
        // A new name can change any visible row's sender, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LinearLayout(parent.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(24, 12, 24, 12)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = items[position].data
        val context = holder.itemView.context
        // Own messages show the "you" label. Other messages use the current name for the sender id
        // and fall back to the name stored in the message.
        val sender = if (message.type == ChatMessage.Type.OWN_MESSAGE) context.getString(R.string.chat_sender_you)
            else names[message.from] ?: message.display
        // The time follows the device's 12- or 24-hour setting.
        holder.sender.text = context.getString(R.string.chat_sender_time, sender, DateFormat.getTimeFormat(context).format(Date(message.time)))
        holder.text.text = message.text
    }
}
