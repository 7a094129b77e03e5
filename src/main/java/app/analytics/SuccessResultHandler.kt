package app.analytics

/** Forwards the retried request's result to the original emitter and completes it. */
class SuccessResultHandler<T>(private val outer: AuthRetryRequest<T>.RetryCallback) : ia.b_2<T> {
    /**
     * The value is handed on first and the emitter is completed after.
     */
    override fun a(t: T) {
        val e = outer.enclosing
        e.f(t)
        e.c()
    }
}
