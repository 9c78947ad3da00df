/*
 * Static helpers that screens call for navigation, visibility and margins, window insets, the
 * clipboard, toasts, avatars and the keyboard. Navigation goes through the NavController found for
 * the fragment, so every navigating fragment must sit inside a NavHostFragment.
 */
package net.evvotec.anymeeting.ui.util.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.concurrent.thread

/** Navigation, view and message helpers of the screens (the trailing mask ints mark defaulted arguments). */
object NavigationHelper {

    /**
     * findNavController throws when the fragment is not inside a NavHostFragment's hierarchy.
     */
    @JvmStatic
    fun navigate(fragment: Fragment, id: Int, args: Bundle?, options: NavOptions?, extras: Navigator.Extras?, mask: Int) =
        NavHostFragment.findNavController(fragment).navigate(id, args, options, extras)

    /**
     * Unpacks the directions into an action id and arguments, then uses the id-based navigate.
     */
    @JvmStatic
    fun navigate(fragment: Fragment, directions: NavDirections, options: NavOptions?, extras: Navigator.Extras?, mask: Int) =
        navigate(fragment, directions.actionId, directions.arguments, options, extras, mask)

    @JvmStatic
    fun navigateBack(fragment: Fragment) {
        // The popBackStack result is discarded, so an empty back stack goes unnoticed.
        NavHostFragment.findNavController(fragment).popBackStack()
    }

    @JvmStatic
    fun close(fragment: Fragment) = navigateBack(fragment)

    /**
     * The argument key is itself a string resource, resolved first. Missing arguments or a missing
     * key give null.
     */
    @JvmStatic
    fun getStringArgument(fragment: Fragment, @StringRes key: Int): String? =
        fragment.arguments?.getString(fragment.getString(key))

    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // isVisible false means GONE, so the view takes no space.
        view.isVisible = visible
    }

    @JvmStatic
    fun setViewVisible(view: View, visible: Boolean) = setVisible(view, visible)

    @JvmStatic
    fun setLayoutVisible(view: View, visible: Boolean, unused: Any?, mask: Int) = setVisible(view, visible)

    @JvmStatic
    fun setToolbarVisible(view: View, visible: Boolean, unused: Any?, mask: Int) = setVisible(view, visible)

    /** Slides [view] out by the [sizeRes] dimension when hidden, and back when shown. */
    @JvmStatic
    fun toggleVisibility(view: View, visible: Boolean, sizeRes: Int) {
        // For example, a 56dp size moves the hidden view 56dp down. Only the drawing shifts;
        // visibility and layout stay the same.
        view.animate().translationY(if (visible) 0f else view.resources.getDimension(sizeRes)).start()
    }

    @JvmStatic
    fun setHorizontalMargin(view: View, dimenRes: Int, unused: Any?, mask: Int) {
        // Views whose layout params carry no margins are left unchanged.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val margin = view.resources.getDimensionPixelSize(dimenRes)
        params.leftMargin = margin
        params.rightMargin = margin
        // Setting the params back makes the view lay out again with the new margins.
        view.layoutParams = params
    }

    @JvmStatic
    fun animateTranslation(view: View, from: Float, to: Float, endAction: Runnable?) {
        // Jumps to from first, so the animation always starts there even if an earlier one moved
        // the view.
        view.translationY = from
        view.animate().translationY(to).withEndAction(endAction).start()
    }

    @JvmStatic
    fun applySystemInsets(view: View) = ViewCompat.requestApplyInsets(view)

    /**
     * Top padding becomes the status bar height, and the insets are returned unchanged so children
     * still receive them.
     */
    @JvmStatic
    fun applyToolbarInset(toolbar: ConstraintLayout) = ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v, insets ->
        v.updatePadding(top = insets.systemWindowInsetTop)
        insets
    }

    /**
     * Bottom padding becomes the navigation bar height, in the same way.
     */
    @JvmStatic
    fun applyButtonsInset(buttons: LinearLayout) = ViewCompat.setOnApplyWindowInsetsListener(buttons) { v, insets ->
        v.updatePadding(bottom = insets.systemWindowInsetBottom)
        insets
    }

    /**
     * The text is also used as the clip's label.
     */
    @JvmStatic
    fun copyToClipboard(context: Context, text: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(text, text))
    }

    /** Loads the image at [url] off the main thread and shows it in [view]. */
    @JvmStatic
    fun loadAvatar(view: ImageView, url: String?) {
        if (url.isNullOrBlank()) return
        // Each call runs on a new plain thread and builds a fresh OkHttpClient.
        thread {
            // Any failure, in the network or in decoding, ends as null and leaves the image
            // unchanged.
            val bitmap = runCatching {
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
                    .use { BitmapFactory.decodeStream(it.body!!.byteStream()) }
            }.getOrNull()
            // post hands the bitmap to the UI thread, which alone may touch the view.
            if (bitmap != null) view.post { view.setImageBitmap(bitmap) }
        }
    }

    @JvmStatic
    fun showToast(context: Context, message: String?) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun showToast(context: Context, @StringRes message: Int) = showToast(context, context.getString(message))

    /**
     * Same as showToast, but with the long duration.
     */
    @JvmStatic
    fun showMessage(context: Context, message: String?) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()

    @JvmStatic
    fun showMessage(context: Context, @StringRes message: Int) = showMessage(context, context.getString(message))

    /**
     * Flag 0 hides the keyboard however it was shown.
     */
    @JvmStatic
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun focusAndShowKeyboard(view: View) {
        // Focus comes first, since the input method shows for the focused view.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** A multi-line field whose keyboard action is Done. */
    @JvmStatic
    fun setupEditText(editText: EditText) {
        editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // setRawInputType sets only the keyboard's input type, leaving the view's own line
        // handling as it was.
        editText.setRawInputType(EditorInfo.TYPE_CLASS_TEXT or EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE)
    }
}
