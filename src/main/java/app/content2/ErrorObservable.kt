package app.content2

import com.ixletix.online.campus.utils.exception.NetworkException

/**
 * A stream that fails at once, used instead of a request when the device is offline.
 */
object ErrorObservable {

    fun <T> of(message: String): fa.d_2<T> = fa.d_2.c(NetworkException(message, null))
}
