package app.analytics

/** Forwards the retried request's error to the original emitter. */
class ErrorResultHandler<T>(private val outer: AuthRetryRequest<*>.RetryCallback) : ia.b_2<Any> {
    override fun a(t: Any) {
        val e = outer.enclosing
        // A value that is not a Throwable makes this cast throw ClassCastException.
        e.d(t as Throwable)
        e.c()
    }
}
