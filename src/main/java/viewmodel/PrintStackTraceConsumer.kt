package viewmodel

/**
 * This only prints the error. No state is updated, so observers never see the failure.
 */
object PrintStackTraceConsumer : ia.b_2<Throwable> {
    override fun a(t: Throwable) {
        t.printStackTrace()
    }
}
