@file:JvmName("LiveDataBinder")

package net.evvotec.anymeeting.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

fun <T> LiveData<T>.observeWithLifecycle(owner: LifecycleOwner, action: (T) -> Unit) = observe(owner) { action(it) }

fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, action: (T) -> Unit) = liveData.observeWithLifecycle(owner, action)

fun <T> bind(liveData: LiveData<T>, owner: LifecycleOwner, action: (T) -> Unit) = liveData.observeWithLifecycle(owner, action)

/** False while unset. */
fun getBoolean(liveData: LiveData<Boolean>): Boolean = liveData.value == true

fun <T> setLiveValue(liveData: MutableLiveData<T>, value: T) {
    liveData.value = value
}
