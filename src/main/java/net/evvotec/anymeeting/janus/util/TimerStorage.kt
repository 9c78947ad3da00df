/*
 * Keeps at most one CoroutineTimer per key, in insertion order, and stops them all when the
 * observed lifecycle reaches ON_STOP. Adding under an existing key stops the old timer first.
 * Calling remove hands a timer back without stopping it.
 */
package net.evvotec.anymeeting.janus.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import timber.log.Timber

/**
 * TimerStorage is a storage designed to collect timers and stop them
 * automatically when the lifecycle is stopped via the [stopAll] method.
 */
class TimerStorage<T> : LifecycleObserver {

    private val timers = LinkedHashMap<T, CoroutineTimer>()

    fun add(o: T, timer: CoroutineTimer) {
        synchronized(timers) {
            // This takes the same monitor again through remove, which is allowed because JVM
            // monitors are reentrant.
            stopAndRemove(o)
            timers[o] = timer
        }
    }

    fun remove(o: T): CoroutineTimer? {
        return synchronized(timers) { timers.remove(o) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stopAll() {
        synchronized(timers) {
            Timber.d("stopAll timers")
            timers.removeWhere { o, timer ->
                Timber.d("Cancelled scheduled timer: $o")
                timer.stop()
                true
            }
        }
    }

    fun stopAndRemove(o: T) {
        remove(o)?.run {
            Timber.d("Cancelled scheduled timer: $o")
            stop()
        }
    }
}
