/*
 * Builds loggers tagged "category/className", for example ui/MainActivity, that write debug lines
 * through Timber.
 */
package net.evvotec.logger

import timber.log.Timber

/** Makes loggers tagged with their category and class, written through Timber. */
object LoggerFactory {
    fun createLogger(className: String, category: String) = Logger("$category/$className")
}

class Logger(private val tag: String) {
    fun d(message: String) = Timber.tag(tag).d(message)
}
