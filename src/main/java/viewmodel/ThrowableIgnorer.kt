package viewmodel

object ThrowableIgnorer : ia.b_2<Any> {
  override fun a(t: Any?) {
    // Drops the error without logging; a non-Throwable argument throws ClassCastException.
    val throwable: Throwable = t as Throwable
  }
}
