/*
 * Error consumer that discards every throwable without logging or posting any state.
 */
package viewmodel

import io.reactivex.functions.Consumer

object NoOpErrorHandler : Consumer<Throwable> {
    // Errors are ignored
    override fun accept(t: Throwable) {
    }
}
