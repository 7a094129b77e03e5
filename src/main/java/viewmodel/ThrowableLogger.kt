package viewmodel

import io.reactivex.functions.Consumer

/**
 * The [Consumer] that logs their exception stack traces.
 */
internal object ThrowableLogger : Consumer<Any> {
    /**
     * The value must be a Throwable; any other type fails the cast.
     */
    override fun accept(error: Any) {
        (error as Throwable).printStackTrace()
    }
}
