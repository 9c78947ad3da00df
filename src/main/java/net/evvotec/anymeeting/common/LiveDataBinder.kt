/*
 * Helpers that bind LiveData to a lifecycle, read and set its values, and bridge a coroutine Flow
 * to LiveData. @file:JvmName lets Java call them as LiveDataBinder static methods, and observe and
 * bind are the same call under two names.
 */
@file:JvmName("LiveDataBinder")

package net.evvotec.anymeeting.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun <T> LiveData<T>.observeWithLifecycle(owner: LifecycleOwner, action: (T) -> Unit) = observe(owner) { action(it) }

fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, action: (T) -> Unit) = liveData.observeWithLifecycle(owner, action)

fun <T> bind(liveData: LiveData<T>, owner: LifecycleOwner, action: (T) -> Unit) = liveData.observeWithLifecycle(owner, action)

/** False while unset. */
fun getBoolean(liveData: LiveData<Boolean>): Boolean = liveData.value == true

fun <T> setLiveValue(liveData: MutableLiveData<T>, value: T) {
    liveData.value = value
}

/** The values of [flow] as a LiveData, collected on the main thread while observed. */
fun <T> asLiveData(flow: Flow<T>): LiveData<T> = object : MutableLiveData<T>() {
    private var job: Job? = null

    override fun onActive() {
        // Every activation starts a new collection on Dispatchers.Main.immediate, so setting value
        // stays on the main thread. A cold flow therefore restarts from its beginning each time an
        // observer returns.
        job = CoroutineScope(Dispatchers.Main.immediate).launch { flow.collect { value = it } }
    }

    override fun onInactive() {
        // Collection stops when the last observer leaves, and values emitted in the meantime are
        // never seen.
        job?.cancel()
    }
}
