/*
 * Loads content-quiz data through ContentQuizRepository and publishes each request's progress as
 * ViewModelActionState values on LiveData. fetchProcessState and fetchAttempt each set LOADING
 * first, then subscribe and replace it with SUCCESS or ERROR. Both subscriptions are added to the
 * inherited disposables. fetchProcessState fails at once when the device is offline, while
 * fetchAttempt picks one of three sources for the attempt.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.ContentErrors
import app.content2.ContentQuizRepository
import app.content2.QuizAttemptFetcher
import app.content2.QuizAttemptStarter
import app.di.AppComponent
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.data.model.ContentQuizAttemptProcessState
import com.ixletix.online.campus.utils.LoadState
import java.util.LinkedHashMap

class ContentQuizViewModel : BaseViewModel() {

    lateinit var contentQuizRepository: ContentQuizRepository

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        appComponent.restApiHelperProvider.get()
        contentQuizRepository = appComponent.contentQuizRepositoryProvider.get()
    }

    /**
     * Fed by fetchAttempt: LOADING, then either SUCCESS with the attempt data or ERROR carrying
     * the exception and its message.
     */
    val attemptLiveData = MutableLiveData<ViewModelActionState<ContentQuizAttemptData>>()

    /**
     * Fed by fetchProcessState; its ERROR state never carries an exception, only an empty message.
     */
    val processStateLiveData = MutableLiveData<ViewModelActionState<ContentQuizAttemptProcessState>>()

    val cachedAttemptLiveData = MutableLiveData<ViewModelActionState<ContentQuizAttemptData>>()

    fun fetchProcessState(courseModuleId: Long, attemptId: String?) {
        // LOADING is set synchronously with setValue, so callers must be on the main thread.
        processStateLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
        // When HtmlUtils.isOnline is false, the observable from ContentErrors.failure is
        // subscribed instead of the API call, so the same error consumer sets ERROR without any
        // request being made.
        disposables.add(
            (if (HtmlUtils.isOnline()) contentQuizRepository.api.processQuizAttempt(courseModuleId, LinkedHashMap(), true, attemptId) else ContentErrors.failure("No connection"))
                .subscribe(
                    object : Consumer<ContentQuizAttemptProcessState> {
                        override fun accept(processState: ContentQuizAttemptProcessState) {
                            processStateLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, processState, null, null))
                        }
                    },
                    object : Consumer<Throwable> {
                        override fun accept(error: Throwable) {
                            processStateLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
                        }
                    }
                )
        )
    }

    fun fetchAttempt(courseModuleId: Long, attemptId: Long, alertId: String?, hmm: Boolean) {
        attemptLiveData.setValue(ViewModelActionState(LoadState.LOADING, null, null))
        // With hmm true, loadAttempt is used whatever attemptId is. Otherwise a non-negative
        // attemptId fetches that attempt, and a negative one starts a new attempt for
        // courseModuleId. For example, hmm=false with attemptId=-1 creates a QuizAttemptStarter.
        // alertId is passed to both created sources.
        val obs: Observable<ContentQuizAttemptData> = if (hmm) {
            contentQuizRepository.loadAttempt(attemptId)
        } else if (attemptId >= 0) {
            Observable.create(QuizAttemptFetcher(contentQuizRepository, attemptId, alertId))
        } else {
            Observable.create(
                QuizAttemptStarter(
                    contentQuizRepository, courseModuleId, alertId
                )
            )
        }
        disposables.add(
            obs.subscribe(
                object : Consumer<ContentQuizAttemptData> {
                    override fun accept(result: ContentQuizAttemptData) {
                        attemptLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, result, null, null))
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(error: Throwable) {
                        // An Exception passes its message and itself to the UI. Any other
                        // Throwable becomes an ERROR with an empty message and no exception.
                        if (error is Exception) {
                            attemptLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, error.message, exception = error))
                        } else {
                            attemptLiveData.setValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
                        }
                    }
                }
            )
        )
    }
}
