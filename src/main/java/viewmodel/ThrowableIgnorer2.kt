/*
 * Error consumer that discards the Throwable without logging it.
 */
package viewmodel

import io.reactivex.functions.Consumer

object ThrowableIgnorer2 : Consumer<Any> {
  override fun accept(a: Any?) {
    (a as Throwable)
  }
}
