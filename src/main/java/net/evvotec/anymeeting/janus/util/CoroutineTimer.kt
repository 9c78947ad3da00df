/*
 * CoroutineTimer keeps at most one repeating job in the parent scope, and removeWhere is a small
 * map helper.
 */
package net.evvotec.anymeeting.janus.util

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Runs a block every [intervalMillis] in [parentScope] from [start] until [stop]. A high-priority timer keeps
 * its schedule however long a block takes; the others wait the full interval after each block.
 */
class CoroutineTimer(
    private val parentScope: CoroutineScope,
    private val intervalMillis: Long,
    private val isHighPriority: Boolean = false,
    private val logTag: String = "CoroutineTimer"
) {
    private var job: Job? = null

    fun start(block: suspend () -> Unit) {
        // Stopping first keeps only one loop running when start is called again.
        stop()
        Timber.d("%s started", logTag)
        job = parentScope.launch {
            var next = SystemClock.uptimeMillis()
            while (isActive) {
                next += intervalMillis
                // With an interval of 1000 ms and a 300 ms block, a high-priority timer runs at
                // 1000, 2000 and 3000 ms, and any other at 1000, 2300 and 3600. A deadline that
                // has already passed gives a non-positive delay, which returns at once.
                delay(if (isHighPriority) next - SystemClock.uptimeMillis() else intervalMillis)
                block()
            }
        }
    }

    fun stop() {
        job?.let { Timber.d("%s stopped", logTag) }
        job?.cancel()
        job = null
    }
}

/** Removes every entry for which [predicate] is true. */
fun <K, V> MutableMap<K, V>.removeWhere(predicate: (K, V) -> Boolean) {
    // Removes through the entry view, so the map itself changes.
    entries.removeAll { predicate(it.key, it.value) }
}
