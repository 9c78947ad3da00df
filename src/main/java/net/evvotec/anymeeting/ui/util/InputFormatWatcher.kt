/*
 * Reformats a text field after each edit, keeping only digits, grouped.
 */
package net.evvotec.anymeeting.ui.util

import android.text.Editable
import android.text.TextWatcher

/** Formats the meeting code as it is typed: its digits in groups of three joined by dashes ("123-456-789"). */
class InputFormatWatcher : TextWatcher {
    private var formatting = false

    override fun afterTextChanged(text: Editable) {
        if (formatting) return
        // For example, "1234" becomes "123-4" and "12a3" becomes "123".
        val formatted = text.filter(Char::isDigit).chunked(3).joinToString("-")
        // Text that is already formatted is left alone, which ends the chain of edits.
        if (formatted == text.toString()) return
        // replace fires this watcher again from inside, and the flag makes that nested call return
        // at once.
        formatting = true
        text.replace(0, text.length, formatted)
        formatting = false
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
}
