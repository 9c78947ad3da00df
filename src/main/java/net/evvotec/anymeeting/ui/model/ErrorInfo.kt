package net.evvotec.anymeeting.ui.model

/**
 * An error to show in a dialog: its [message] and [title], the dialog id, and the buttons (text resources)
 * with the positive button's data and the dialog's extras, which the dialog result hands back.
 */
class ErrorInfo @JvmOverloads constructor(
    val message: String,
    val title: String? = null,
    val dialogId: String? = null,
    val positiveButtonRes: Int? = null,
    val positiveButtonData: Any? = null,
    val negativeButtonRes: Int? = null,
    val neutralButtonRes: Int? = null,
    val extras: Any? = null
)
