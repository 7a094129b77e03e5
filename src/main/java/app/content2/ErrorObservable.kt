package app.content2

import io.reactivex.Observable
import com.ixletix.online.campus.utils.exception.NetworkException

/**
 * A stream that fails at once, used instead of a request when the device is offline.
 */
object ErrorObservable {

    fun <T> of(message: String): Observable<T> = Observable.error(NetworkException(message, null))
}
