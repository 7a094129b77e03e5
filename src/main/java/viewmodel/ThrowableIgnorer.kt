/*
 * Error consumer that discards the Throwable without logging it.
 */
package viewmodel

import io.reactivex.functions.Consumer

object ThrowableIgnorer : Consumer<Any> {
  override fun accept(t: Any?) {
    val throwable: Throwable = t as Throwable
  }
}
