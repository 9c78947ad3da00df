/*
 * Custom views of the meeting screen. EmojiOverlay flies a reaction from one screen rectangle to
 * another and then drops it, and EmojiPopup offers the reactions in a horizontal list.
 * NotificationsContainer stacks short-lived text notifications and reports taps through its
 * listener. InsetListener copies system window insets into margins or padding, and its Top and
 * Bottom subclasses turn a mask of defaulted arguments into its flags.
 */
package net.evvotec.anymeeting.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.anymeeting.domain.model.notification.NotificationItem
import net.evvotec.anymeeting.ui.fragment.pager.emoji.EmojiAdapter
import net.intermedia.newmeeting.R

/** Lets reactions fly across the meeting screen; touches pass through. */
class EmojiOverlay(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /** Shows [image] at [start] and moves it to [target] (screen coordinates), fading out. */
    fun showEmoji(image: String, start: RectF, target: RectF) {
        // A child's x and y are relative to this overlay, so the screen rectangles are shifted by
        // the overlay's own screen position. Example: a start of (300, 500) with the overlay at
        // (0, 80) puts the emoji at (300, 420).
        val origin = IntArray(2).also { getLocationOnScreen(it) }
        val view = TextView(context).apply {
            text = image
            textSize = 32f
            x = start.left - origin[0]
            y = start.top - origin[1]
        }
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Each view removes itself when its 2-second flight ends, so overlapping reactions each
        // clean up their own view.
        view.animate().x(target.left - origin[0]).y(target.top - origin[1]).alpha(0f).setDuration(EMOJI_FLIGHT_MILLIS)
            .withEndAction { removeView(view) }.start()
    }

    companion object {
        const val EMOJI_FLIGHT_MILLIS = 2000L
    }
}

/** The row of reactions above the emoji button; it stays open for more until dismissed. */
class EmojiPopup(context: Context, listener: EmojiAdapter.OnEmojiClickListener) : PopupWindow(
    RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = EmojiAdapter(listener)
        setBackgroundColor(Color.WHITE)
    }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {
    // The popup is focusable (the last constructor argument) and touchable outside, so a tap
    // outside the row closes it.
    init {
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        isOutsideTouchable = true
    }

    // With bottom gravity the y offset counts upward from the window's bottom edge. A 48 px anchor
    // therefore lifts the row 96 px.
    fun show(anchor: View) = showAtLocation(anchor, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, anchor.height * 2)
}

/**
 * The notifications of the meeting, newest last; each goes away after a while or when tapped. A tap on its
 * text (R.id.notification_content) is reported to the action listener.
 */
class NotificationsContainer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface NotificationActionListener {
        fun onNotificationAction(notificationType: NotificationItem.NotificationType, viewId: Int)
    }

    private var actionListener: NotificationActionListener? = null

    init {
        orientation = VERTICAL
    }

    fun setActionListener(listener: NotificationActionListener?) {
        actionListener = listener
    }

    fun showNotification(item: NotificationItem) {
        val view = TextView(context).apply {
            // Every notification carries this same id, so it is always the viewId the listener
            // receives.
            id = R.id.notification_content
            text = item.text
            setTextColor(Color.WHITE)
            setBackgroundColor(context.getColor(R.color.notification_background))
            setPadding(24, 16, 24, 16)
        }
        // A tap removes the view before reporting. The timed removal below still runs later;
        // removing a view that is no longer a child does nothing.
        view.setOnClickListener {
            removeView(view)
            actionListener?.onNotificationAction(item.type, it.id)
        }
        // New views are appended, so the newest sits at the bottom. Padding and margin are raw
        // pixels.
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = 4 })
        postDelayed({ removeView(view) }, NOTIFICATION_MILLIS)
    }

    companion object {
        const val NOTIFICATION_MILLIS = 5000L
    }
}

/** Applies the system window insets of the chosen sides to the view's margins, or else to its padding. */
open class InsetListener(
    private val margins: Boolean, private val left: Boolean, private val top: Boolean,
    private val right: Boolean, private val bottom: Boolean
) : View.OnApplyWindowInsetsListener {
    /**
     * Chosen sides are replaced by the inset, not added to it, and the other sides keep their
     * current value, so a repeated dispatch gives the same layout. In margin mode, a view whose
     * params are not MarginLayoutParams is left untouched. The insets are returned unconsumed, so
     * children receive them too.
     */
    @Suppress("DEPRECATION")
    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        fun pick(on: Boolean, inset: Int, current: Int) = if (on) inset else current
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        if (margins && params != null) {
            params.setMargins(pick(left, insets.systemWindowInsetLeft, params.leftMargin),
                pick(top, insets.systemWindowInsetTop, params.topMargin),
                pick(right, insets.systemWindowInsetRight, params.rightMargin),
                pick(bottom, insets.systemWindowInsetBottom, params.bottomMargin))
            // Reassigning the params requests a layout with the changed margins.
            view.layoutParams = params
        } else if (!margins) {
            view.setPadding(pick(left, insets.systemWindowInsetLeft, view.paddingLeft),
                pick(top, insets.systemWindowInsetTop, view.paddingTop),
                pick(right, insets.systemWindowInsetRight, view.paddingRight),
                pick(bottom, insets.systemWindowInsetBottom, view.paddingBottom))
        }
        return insets
    }
}

/** The top inset, as a margin unless [margins] is false, plus the sides asked for (bit i of [mask]: argument i defaulted). */
class TopInsetListener(margins: Boolean, left: Boolean, right: Boolean, bottom: Boolean, mask: Int) : InsetListener(
    mask and 1 != 0 || margins, left && mask and 2 == 0, true, right && mask and 4 == 0, bottom && mask and 8 == 0
)

/** The bottom inset, as a margin unless [margins] is false, plus the sides asked for (bit i of [mask]: argument i defaulted). */
class BottomInsetListener(margins: Boolean, left: Boolean, top: Boolean, right: Boolean, mask: Int) : InsetListener(
    mask and 1 != 0 || margins, left && mask and 2 == 0, top && mask and 4 == 0, right && mask and 8 == 0, true
)
