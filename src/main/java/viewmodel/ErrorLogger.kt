package viewmodel

/**
 * Only prints the stack trace; no state is changed or reported.
 */
object ErrorLogger : ia.b_2<Any> {
  override fun a(t: Any?) {
    (t as Throwable).printStackTrace()
  }
}
