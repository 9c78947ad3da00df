/*
 * Extension form of Transformations.map; transform runs on the main thread for each new value.
 */
package net.evvotec.anymeeting.extensions.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

fun <T, R> LiveData<T>.map(transform: (T) -> R): LiveData<R> = Transformations.map(this) { transform(it) }
