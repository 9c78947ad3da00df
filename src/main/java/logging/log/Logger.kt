package logging.log

import timber.log.Timber

/** Static debug log, written through Timber. */
object Logger {
    @JvmStatic
    fun log(message: String) = Timber.d(message)
}
