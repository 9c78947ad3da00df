/*
 * A DialogFragment whose entire content lives in its argument bundle. arguments builds that
 * bundle, and Builder.build fills it from resources and packs the positive data and the extras
 * into its data bundle. onCreateDialog turns the bundle into an AlertDialog. Button and dismissal
 * callbacks go to the target fragment only when it is a BaseMeetingFragment.
 */
package net.evvotec.anymeeting.ui.widgets.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import net.evvotec.anymeeting.ui.fragment.BaseMeetingFragment
import net.evvotec.anymeeting.ui.model.IdentifiableDialog
import net.intermedia.newmeeting.R

/**
 * A message with up to three buttons. The positive and negative buttons and the dismissal are reported
 * with the dialog id and its data to the target fragment's dialog callbacks.
 */
open class MessageDialog : DialogFragment(), IdentifiableDialog {

    /**
     * An absent id reads as an empty string.
     */
    override val dialogId: String get() = requireArguments().getString(ID).orEmpty()
    /**
     * The bundle handed to every callback; an empty one when none was stored.
     */
    private val data get() = requireArguments().getBundle(DATA) ?: Bundle()
    /**
     * Any other target, or none at all, means the callbacks are skipped.
     */
    private val target get() = @Suppress("DEPRECATION") targetFragment as? BaseMeetingFragment

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom)
            .setTitle(args.getString(TITLE)).setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(POSITIVE)) { _, _ -> target?.onDialogPositiveClick(dialogId, data) }
        // A negative button exists only when its text was given.
        args.getString(NEGATIVE)?.let { builder.setNegativeButton(it) { _, _ -> target?.onDialogNegativeClick(dialogId, data) } }
        // Without a listener, the neutral button only closes the dialog, which reaches the target
        // as onDialogDismiss.
        args.getString(NEUTRAL)?.let { builder.setNeutralButton(it, null) }
        return builder.create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also runs after any button, so a positive or negative click is followed by a dismiss
        // callback with the same id and data.
        target?.onDialogDismiss(dialogId, data)
    }

    /** Builds from a message or its resource, a title and button text resources; the trailing mask marks defaults. */
    object Builder {
        @JvmStatic
        fun build(
            builder: Builder, context: Context, id: String?, message: String?, messageRes: Int?, title: String?,
            icon: Int?, cancelable: Boolean?, positiveRes: Int, positiveData: Any?, negativeRes: Int?, neutralRes: Int?,
            extras: Any?, mask: Int
        ) = MessageDialog().apply {
            // A message resource takes precedence over the message text. The data bundle holds
            // positiveData under "data" and extras under "extras"; bundleOf accepts only types a
            // Bundle can store.
            arguments = arguments(
                id, title, messageRes?.let(context::getString) ?: message, context.getString(positiveRes),
                negativeRes?.let(context::getString), neutralRes?.let(context::getString),
                bundleOf("data" to positiveData, "extras" to extras)
            )
        }
    }

    companion object {
        private const val ID = "id"
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE = "positive"
        private const val NEGATIVE = "negative"
        private const val NEUTRAL = "neutral"
        private const val DATA = "data"

        @JvmField val builder = Builder

        /** The arguments of a message dialog with these texts. */
        fun arguments(
            id: String?, title: String?, message: String?, positive: String, negative: String? = null,
            neutral: String? = null, data: Bundle? = null
        ) = bundleOf(
            ID to id, TITLE to title, MESSAGE to message, POSITIVE to positive, NEGATIVE to negative, NEUTRAL to neutral,
            DATA to data
        )

        /**
         * Same as Builder.build, with the same argument order; the companion argument is not read.
         */
        fun newInstance(
            companion: Companion, context: Context, id: String?, message: String?, messageRes: Int?, title: String?,
            icon: Int?, cancelable: Boolean?, positiveRes: Int, positiveData: Any?, negativeRes: Int?, neutralRes: Int?,
            extras: Any?, mask: Int
        ) = Builder.build(Builder, context, id, message, messageRes, title, icon, cancelable, positiveRes, positiveData,
            negativeRes, neutralRes, extras, mask)
    }
}
