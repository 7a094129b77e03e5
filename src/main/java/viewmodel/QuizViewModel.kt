/*
 * Loads a quiz through QuizLoader and publishes its state on quizState. It posts LOADING first,
 * then SUCCESS with the QuizData tagged as a quiz, or ERROR with an empty message. The
 * subscription is kept in compositeDisposable. clearCache empties the repository's quiz, attempt
 * and viewed-state caches.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.ContentQuizRepository
import app.content2.QuizLoader
import app.di.AppComponent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.QuizData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

class QuizViewModel : BaseViewModel() {

  val quizState = MutableLiveData<ViewModelActionState<QuizData>> ()

  /**
   * Assigned in init, before any method can use it.
   */
  lateinit var quizRepository: ContentQuizRepository

  init {
    val appComponent = OnlineCampusApplication.appComponent
    appComponent.webServiceRepositoryProvider.get()
    quizRepository = appComponent.contentQuizRepositoryProvider.get()
  }

  fun clearCache() {
    quizRepository.quizCache.clear()
    quizRepository.attemptCache.clear()
    quizRepository.viewedStateCache.clear()
  }

  fun loadQuiz(courseId: Long, quizId: Long) {
    // postValue lets loadQuiz be called from any thread. If the result is posted before the main
    // thread dispatches, LiveData delivers only the latest value, so observers can miss LOADING.
    quizState.postValue(ViewModelActionState(
      LoadState.LOADING
    ))

    // Holding the Disposable lets the subscription be disposed together with the others the view
    // model keeps.
    compositeDisposable.add(
      Observable.create(QuizLoader(quizRepository, courseId, quizId)).subscribe(
      Consumer<QuizData> { quizData ->
        quizState.postValue(ViewModelActionState (
          LoadState.SUCCESS,
          data = quizData,
          contentType = CampusContentUtils.ModuleType.QUIZ,
        ))
      },
      Consumer<Throwable> {
        // The cause survives only in this stack trace; the posted ERROR carries an empty message.
        it.printStackTrace()

        quizState.postValue(ViewModelActionState (
          LoadState.ERROR,
          message = "",
        ))
      })
    )
  }
}
