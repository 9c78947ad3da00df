/*
 * Wraps each observer so that a value is delivered only while the flag set by setValue is still
 * pending.
 */
package net.evvotec.anymeeting.ui.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** A LiveData of one-off events: each value set reaches the observers once, not again on re-observing. */
open class EventLiveData<T> : MutableLiveData<T>() {
    /**
     * One flag serves all observers. The first observer to receive a value consumes it, so later
     * observers do not get that value.
     */
    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) { if (pending) { pending = false; observer.onChanged(it) } }

    override fun setValue(value: T) {
        pending = true
        super.setValue(value)
    }
}
