package viewmodel

import com.ixletix.online.campus.data.model.ContentQuizViewedState

object QuizViewedStateObserver : ia.b_2<Any> {
  override fun a(t: Any) {
    // Only checks that the value is a ContentQuizViewedState; any other type throws
    // ClassCastException.
    val viewedState = (t as ContentQuizViewedState)
  }
}
