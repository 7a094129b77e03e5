package viewmodel

/**
 * Every Throwable is swallowed. Nothing is logged and no state changes.
 */
object NoOpErrorHandler : ia.b_2<Throwable> {
    // Errors are ignored
    override fun a(t: Throwable) {
    }
}
