package app.analytics

import io.reactivex.functions.Consumer

/** Forwards the retried request's result to the original emitter and completes it. */
class SuccessResultHandler<T>(private val outer: AuthRetryRequest<T>.RetryCallback) : Consumer<T> {
    /**
     * The value is handed on first and the emitter is completed after.
     */
    override fun accept(t: T) {
        val e = outer.enclosing
        e.onNext(t)
        e.onComplete()
    }
}
