/*
 * Supplies the small callable objects that view-model lookups and dialogs are built with.
 */
package net.evvotec.anymeeting.ui.util.extensions

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import net.evvotec.anymeeting.App

/** Factory producer of the app's view models: they are built with the application, which holds their dependencies. */
class DefaultFactory private constructor() : () -> ViewModelProvider.Factory {
    /**
     * A new AndroidViewModelFactory is created at each call, from App.instance.
     */
    override fun invoke(): ViewModelProvider.Factory =
        ViewModelProvider.AndroidViewModelFactory(App.instance)

    companion object {
        // There is one shared instance, and every field below is that same object under another
        // name.
        @JvmField val INSTANCE = DefaultFactory()
        @JvmField val instance = INSTANCE
        @JvmField val FRAGMENT = INSTANCE
        @JvmField val ACTIVITY = INSTANCE
        @JvmField val JOIN_MEETING = INSTANCE
        @JvmField val LOBBY = INSTANCE
        @JvmField val PROFILE_VIEW_MODEL = INSTANCE
        @JvmField val LOBBY_VIEW_MODEL = INSTANCE
    }
}

/** Gives the fragment as the owner of the view-model store. */
class OwnerProvider(private val fragment: Fragment) : () -> ViewModelStoreOwner {
    /**
     * Returns the same fragment every time, so the fragment's own store is used, not the
     * activity's.
     */
    override fun invoke(): ViewModelStoreOwner = fragment
}

/** Closes the dialog whose button was pressed. */
object DismissClickListener : DialogInterface.OnClickListener {
    /**
     * Dismisses whichever button was pressed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
