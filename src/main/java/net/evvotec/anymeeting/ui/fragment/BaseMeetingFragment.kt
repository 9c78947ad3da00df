/*
 * Shared base of the app's fragments. It sets up the activity's action bar once the view exists,
 * and gives dialog results overridable hooks that pass them along to handleResult and
 * handleDismiss.
 */
package net.evvotec.anymeeting.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.DefaultConstructorMarker

/**
 * Base of the app's screens: inflates [layoutRes]; the activity's toolbar is hidden on [fullScreen]
 * screens and shows an up button on [commonToolbarEnabled] screens, drawn with [navigationIcon] when
 * one is given. The message dialogs report their buttons and dismissal to the dialog callbacks.
 */
open class BaseMeetingFragment(
    @LayoutRes layoutRes: Int,
    private val fullScreen: Boolean = false,
    private val navigationIcon: Int? = null,
    private val commonToolbarEnabled: Boolean = false
) : Fragment(layoutRes) {

    /** The Java form: bit 1 of [mask] defaults fullScreen, bit 3 the icon, bit 4 commonToolbarEnabled. */
    constructor(
        layoutRes: Int, fullScreen: Boolean?, title: Any?, navigationIcon: Int?,
        commonToolbarEnabled: Boolean, mask: Int, marker: DefaultConstructorMarker?
    ) : this(
        layoutRes,
        if (mask and 2 != 0) false else fullScreen ?: false,
        if (mask and 8 != 0) null else navigationIcon,
        if (mask and 16 != 0) false else commonToolbarEnabled
    )

    /**
     * Runs on every view creation, so each screen sets the shared action bar again. Without an
     * AppCompatActivity action bar, nothing changes.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actionBar = (activity as? AppCompatActivity)?.supportActionBar ?: return
        if (fullScreen) actionBar.hide() else actionBar.show()
        actionBar.setDisplayHomeAsUpEnabled(commonToolbarEnabled || navigationIcon != null)
        // A null drawable restores the theme's default up indicator, so one screen's icon does not
        // carry over to the next.
        actionBar.setHomeAsUpIndicator(navigationIcon?.let { ContextCompat.getDrawable(view.context, it) })
    }

    open fun clearViewCache() {}

    /**
     * Both names lead to clearViewCache, which does nothing here.
     */
    open fun `_$_clearFindViewByIdCache`() = clearViewCache()

    open fun clearViews() = clearViewCache()

    /**
     * A positive click flows to onResultReceived, then onDialogResult, then handleResult.
     * Overriding one step without calling super cuts off the later ones.
     */
    open fun onDialogPositiveClick(id: String, data: Bundle) = onResultReceived(id, data)

    open fun onResultReceived(id: String, data: Bundle) = onDialogResult(id, data)

    open fun onDialogResult(id: String, data: Bundle) = handleResult(id, data)

    open fun handleResult(id: String, data: Bundle) {}

    /**
     * Negative clicks have no default handling.
     */
    open fun onDialogNegativeClick(id: String, data: Bundle) {}

    open fun onDialogDismiss(id: String, data: Bundle) = handleDismiss(id, data)

    open fun handleDismiss(id: String, data: Bundle) {}
}
