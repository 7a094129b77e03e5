/*
 * Prints a Throwable's stack trace and changes no view model state.
 */
package viewmodel

import io.reactivex.functions.Consumer

object PrintErrorCallback: Consumer<Any> {
    override fun accept(value: Any) {
        (value as Throwable).printStackTrace()
    }
}
