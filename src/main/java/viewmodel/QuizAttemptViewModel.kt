/*
 * Takes the quiz repository from the application component at construction and exposes
 * attemptResults for quiz attempt data. quizRepository is nullable and can be replaced later, and
 * nothing here posts results.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import app.analytics.ViewModelActionState
import app.content2.ContentQuizRepository

class QuizAttemptViewModel : BaseViewModel() {
    var quizRepository: ContentQuizRepository? = null

    val attemptResults: MutableLiveData<ViewModelActionState<ContentQuizAttemptData>> = MutableLiveData()

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        // requested from the component, the instance is not kept
        appComponent.provideRestApiHelper()
        quizRepository = appComponent.provideQuizRepositoryImpl()
    }
}
