/*
 * Supplies a lazily created view model's store, resolving its owner only when asked.
 */
package net.evvotec.anymeeting.ui.fragment

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** Store producer of a view-model lazy: the store of [owner], a ViewModelStoreOwner or a function giving one. */
class ViewModelLazyFactory(private val selector: Int, private val owner: Any) : () -> ViewModelStore {
    /**
     * A function owner is called first, and its result must be a ViewModelStoreOwner or the cast
     * fails.
     */
    override fun invoke(): ViewModelStore =
        ((if (owner is Function0<*>) owner() else owner) as ViewModelStoreOwner).viewModelStore
}
