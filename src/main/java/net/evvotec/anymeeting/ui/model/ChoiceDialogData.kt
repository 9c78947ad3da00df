package net.evvotec.anymeeting.ui.model

import androidx.annotation.StringRes

/** A single-choice dialog to show: title, options, the selected option's index (if any) and the dialog tag. */
class ChoiceDialogData(@StringRes val title: Int, val options: List<String>, val selectedOption: Int?, val tag: String)
