package app.content2

/**
 * Streams that fail at once with a message, used instead of a request (e.g. when offline).
 */
object ContentErrors {

    fun <T> failure(message: String): fa.d_2<T> = ErrorObservable.of(message)
}
