/*
 * Wraps a value for one consumer to take once: getContent sets handled on its first read and
 * returns null afterwards, and markRead(false) re-arms it.
 */
package net.evvotec.anymeeting.common

/** A value handed out once: [getContent] gives it until it is handled, [peekContent] always. */
open class Resource<T>(val data: T) {
    var handled = false

    fun getContent(): T? = if (handled) null else data.also { handled = true }

    fun getContentIfNotHandled(): T? = getContent()

    fun peekContent(): T = data

    fun markRead(read: Boolean) {
        handled = read
    }
}

class Event<T>(content: T) : Resource<T>(content)
