/*
 * Offers three Java-facing entry points, each with its own parameter order, that forward to
 * MessageDialog.Builder.build. The leading builder or companion argument only fills a receiver
 * slot and is not read. The builder and COMPANION fields expose the two nested objects as static
 * fields.
 */
package net.evvotec.anymeeting.ui.widgets.dialogs

import android.content.Context

/** Other argument orders of the message dialog (the trailing mask marks defaults). */
object DialogFactory {
    @JvmField val builder = Builder
    @JvmField val COMPANION = Companion

    object Builder {
        @JvmStatic
        fun create(
            builder: Builder, context: Context, id: String?, message: String?, messageRes: Int?, title: String?,
            icon: Int?, cancelable: Boolean?, positiveRes: Int, positiveData: Any?, negativeRes: Int?, neutralRes: Int?,
            extras: Any?, mask: Int
        ) = MessageDialog.Builder.build(MessageDialog.builder, context, id, message, messageRes, title, icon, cancelable,
            positiveRes, positiveData, negativeRes, neutralRes, extras, mask)
    }

    object Companion {
        /**
         * Takes title before message, and negativeRes before positiveData. Every value is passed
         * on by name, so the dialog matches one from Builder.create.
         */
        @JvmStatic
        fun newInstanceWithDefaults(
            companion: Companion, context: Context, title: String?, message: String?, messageRes: Int?, id: String?,
            icon: Int?, cancelable: Boolean?, positiveRes: Int, negativeRes: Int?, positiveData: Any?, neutralRes: Int?,
            extras: Any?, mask: Int
        ) = MessageDialog.Builder.build(MessageDialog.builder, context, id, message, messageRes, title, icon, cancelable,
            positiveRes, positiveData, negativeRes, neutralRes, extras, mask)

        /**
         * Another order: extras comes before neutralRes, and positiveData is last.
         */
        @JvmStatic
        fun create(
            companion: Companion, context: Context, id: String?, title: String?, messageRes: Int?, message: String?,
            icon: Int?, cancelable: Boolean?, positiveRes: Int, negativeRes: Int?, extras: Any?, neutralRes: Int?,
            positiveData: Any?, mask: Int
        ) = MessageDialog.Builder.build(MessageDialog.builder, context, id, message, messageRes, title, icon, cancelable,
            positiveRes, positiveData, negativeRes, neutralRes, extras, mask)
    }
}
