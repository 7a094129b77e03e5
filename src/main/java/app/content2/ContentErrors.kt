package app.content2

import io.reactivex.Observable

/**
 * Streams that fail at once with a message, used instead of a request (e.g. when offline).
 */
object ContentErrors {

    fun <T> failure(message: String): Observable<T> = ErrorObservable.of(message)
}
