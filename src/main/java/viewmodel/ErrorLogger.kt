/*
 * Error consumer that only prints the received Throwable's stack trace.
 */
package viewmodel

import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Any> {
  override fun accept(t: Any?) {
    (t as Throwable).printStackTrace()
  }
}
