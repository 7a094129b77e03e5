/*
 * Shared error handler that only prints the throwable's stack trace.
 */
package viewmodel

import io.reactivex.functions.Consumer

object PrintStackTraceConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
