package app.analytics

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

/**
 * Error consumer of the source: forwards the error to the emitter unless it is
 * already disposed.
 */
class ErrorForwarder<T>(
    private val emitter: ObservableEmitter<T>
) : Consumer<Any> {
    override fun accept(t: Any) {
        val error = t as Throwable
        // A disposed emitter is left alone, as the class doc states.
        if (!emitter.isDisposed) {
            emitter.onError(error)
            emitter.onComplete()
        }
    }
}
