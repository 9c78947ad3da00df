/*
 * Lists every Emoji value as a large text glyph, and a tap hands the emoji and the tapped view to
 * the listener.
 */
package net.evvotec.anymeeting.ui.fragment.pager.emoji

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.anymeeting.ui.model.Emoji

/** The reactions to pick from; a tap reports the reaction and the view it was picked from. */
class EmojiAdapter(private val listener: OnEmojiClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnEmojiClickListener {
        fun onEmojiClicked(emoji: Emoji, emojiView: View)
    }

    /**
     * Count and positions follow the enum's declaration order, so reordering the enum reorders the
     * list.
     */
    override fun getItemCount() = Emoji.values().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        TextView(parent.context).apply { textSize = 28f; setPadding(12, 12, 12, 12) }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val emoji = Emoji.values()[position]
        (holder.itemView as TextView).text = emoji.image
        // The enum name serves as the description spoken for the glyph.
        holder.itemView.contentDescription = emoji.name
        holder.itemView.setOnClickListener { listener.onEmojiClicked(emoji, it) }
    }
}
