/*
 * Static helpers, callable from Java, that show dialogs tied to a target fragment and start other
 * apps for links, the store page and sharing. Every activity start goes through
 * startActivitySafely, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity and
 * shows a toast instead of crashing when no app can handle the intent. show, setTargetFragment and
 * FragmentExtensions.showDialog all forward to showDialog.
 */
package net.evvotec.anymeeting.data.datasource.calls

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import net.evvotec.anymeeting.ui.util.extensions.NavigationHelper

/** Actions that leave the screen: dialogs, other apps, links and sharing. */
object CallActions {

    /** Shows [dialog] for [target], which gets its button and dismiss callbacks (the trailing mask marks defaults). */
    @JvmStatic
    fun showDialog(dialog: DialogFragment, target: Fragment, tag: String?, manager: FragmentManager?, requestCode: Int, mask: Int) {
        // The target fragment and requestCode let the dialog reach target through
        // getTargetFragment when it reports its result.
        @Suppress("DEPRECATION")
        dialog.setTargetFragment(target, requestCode)
        // With no manager, the target's parent fragment manager is used; with no tag, the dialog's
        // simple class name is used, so a later lookup by that name finds the dialog.
        dialog.show(manager ?: target.parentFragmentManager, tag ?: dialog.javaClass.simpleName)
    }

    @JvmStatic
    fun show(dialog: DialogFragment, target: Fragment, tag: String?, manager: FragmentManager?, requestCode: Int, mask: Int) =
        showDialog(dialog, target, tag, manager, requestCode, mask)

    @JvmStatic
    fun setTargetFragment(dialog: DialogFragment, target: Fragment, tag: String?, manager: FragmentManager?, requestCode: Int, mask: Int) =
        showDialog(dialog, target, tag, manager, requestCode, mask)

    @JvmStatic
    fun startActivitySafely(context: Context, intent: Intent) {
        try {
            // startActivity from a non-Activity context, such as the application, throws unless
            // FLAG_ACTIVITY_NEW_TASK is set.
            context.startActivity(if (context is Activity) intent else intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            NavigationHelper.showToast(context, e.message)
        }
    }

    @JvmStatic
    fun startIntent(activity: Activity, intent: Intent) = startActivitySafely(activity, intent)

    @JvmStatic
    fun openUrl(context: Context, url: String) = startActivitySafely(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that case returns false.
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    @JvmStatic
    fun openInStore(context: Context, packageName: String) = openUrl(context, "market://details?id=$packageName")

    @JvmStatic
    fun shareText(context: Context, subject: String, text: String, chooserTitle: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
        // Wrapping the send intent in a chooser makes the user pick a share target each time, with
        // the subject and the plain text attached.
        startActivitySafely(context, Intent.createChooser(intent, chooserTitle))
    }
}

fun Context.share(subject: String, text: String, chooserTitle: String) = CallActions.shareText(this, subject, text, chooserTitle)

object FragmentExtensions {
    @JvmStatic
    fun showDialog(dialog: DialogFragment, target: Fragment, tag: String?, manager: FragmentManager?, requestCode: Int, mask: Int) =
        CallActions.showDialog(dialog, target, tag, manager, requestCode, mask)

    @JvmStatic
    fun getIntArgument(arguments: Bundle?, context: Context?, key: Int, defaultValue: Int): Int =
        if (arguments == null || context == null) defaultValue else arguments.getInt(context.getString(key), defaultValue)
}
