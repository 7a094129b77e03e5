/*
 * Accepts a ContentQuizViewedState and does nothing with it; any other type fails the cast.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.ContentQuizViewedState

object QuizViewedStateObserver : Consumer<Any> {
  override fun accept(t: Any) {
    val viewedState = (t as ContentQuizViewedState)
  }
}
