package app.analytics

import io.reactivex.functions.Consumer

/** Forwards the retried request's error to the original emitter. */
class ErrorResultHandler<T>(private val outer: AuthRetryRequest<*>.RetryCallback) : Consumer<Any> {
    override fun accept(t: Any) {
        val e = outer.enclosing
        // A value that is not a Throwable makes this cast throw ClassCastException.
        e.onError(t as Throwable)
        e.onComplete()
    }
}
