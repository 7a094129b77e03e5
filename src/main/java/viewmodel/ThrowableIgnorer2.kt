package viewmodel

object ThrowableIgnorer2 : ia.b_2<Any> {
  /**
   * Casts the error and discards it; nothing is logged or reported.
   */
  override fun a(a: Any?) {
    (a as Throwable)
  }
}
