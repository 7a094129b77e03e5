/*
 * Loads a questionnaire through QuestionnaireRepository and reports progress on loadStatusLiveData
 * as LOADING, then SUCCESS or ERROR. The data itself does not travel through the LiveData.
 * Observers read the questionnaire property, which looks it up in the repository's stateByCmid by
 * the last requested id.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.analytics.ViewModelActionState
import app.content2.QuestionnaireGroup
import app.content2.QuestionnaireRepository
import app.di.DaggerAppComponent
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.utils.LoadState

class QuestionnaireViewModel2 : BaseViewModel() {
    /**
     * Guards against repeat loads. It becomes true on the first call and is never reset.
     */
    private var loadStarted = false
    val loadStatusLiveData = MutableLiveData<ViewModelActionState<Boolean>>()
    lateinit var mContentQuestionnaireRepositoryImpl: QuestionnaireRepository
    private var questionnaireId=-1L

    init {
        mContentQuestionnaireRepositoryImpl =
            OnlineCampusApplication.getAppComponent().questionnaireRepo.get()
    }

    val questionnaire: QuestionnaireGroup?
        get() {
            // Returns whatever the map holds for questionnaireId, which is -1 before any load.
            return mContentQuestionnaireRepositoryImpl.stateByCmid[questionnaireId]
        }

    fun loadQuestionnaire(id: Long, forceReload: Boolean) {
        // Only the first call loads unless forceReload is set. Later calls without it return
        // silently, even with a different id, so questionnaireId keeps the first id.
        if (!loadStarted || forceReload) {
            loadStarted = true
            questionnaireId = id
            // setValue must run on the main thread. The subscribe lambdas below also use it, so
            // the repository's stream must deliver results there.
            loadStatusLiveData.setValue(
                ViewModelActionState(
                    LoadState.LOADING
                )
            )
            disposables.addAll(mContentQuestionnaireRepositoryImpl.loadQuestionnaire(id, forceReload)
                .subscribe(
                    {
                        // A false result from the repository is reported as ERROR, the same as a
                        // thrown error.
                        if (it)
                            loadStatusLiveData.setValue(
                                ViewModelActionState(LoadState.SUCCESS, true)
                            )
                        else
                            loadStatusLiveData.setValue(
                                ViewModelActionState<Boolean>(
                                    LoadState.ERROR
                                )
                            )
                    },
                    {
                        it.printStackTrace()
                        loadStatusLiveData.setValue(
                            ViewModelActionState<Boolean>(
                                LoadState.ERROR
                            )
                        )
                    })
            )
        }
    }

}
