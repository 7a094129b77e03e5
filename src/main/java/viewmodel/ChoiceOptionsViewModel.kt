/*
 * Loads a choice's options and then its results as two chained web-service requests. Each request
 * is wrapped in AuthRetryRequest, run on the io scheduler and observed on the main thread. The
 * options response is stored in choiceOptions before the results request is made, and the results
 * go to ChoiceOptionsCallback and ErrorLogHandler. selectedChoice guards against repeat loads, and
 * both subscriptions join the shared disposables. The repository comes from the application
 * component at construction.
 */
package viewmodel

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import androidx.lifecycle.MutableLiveData
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.analytics.AuthRetryRequest
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ChoiceData
import com.ixletix.online.campus.data.model.ChoiceOptionData
import com.ixletix.online.campus.data.model.ChoiceOptionsResponse
import com.ixletix.online.campus.data.model.ChoiceOptionsResultData
import com.ixletix.online.campus.utils.LoadState

class ChoiceOptionsViewModel : BaseViewModel() {
    lateinit var mRestApiHelper: WebServiceRepository

    /**
     * Set on the first load that is not redundant; once it is non-null, later loads without
     * isForceUpdate return immediately.
     */
    var selectedChoice: ChoiceData? = null

    var choiceOptions: List<ChoiceOptionData>? = null

    var choiceResults: List<ChoiceOptionsResultData>? = null

    val choiceOptionsLiveData = MutableLiveData<ViewModelActionState<List<ChoiceOptionData>>>()

    fun loadChoiceOptions(choice: ChoiceData, isForceUpdate: Boolean) {
        // Example: after one load, loadChoiceOptions(other, false) returns at once and ignores the
        // new choice, while loadChoiceOptions(other, true) replaces selectedChoice and reloads.
        val redundantCall = (selectedChoice != null) && !isForceUpdate
        when {
            redundantCall -> return
            else -> {
                selectedChoice = choice
                choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.LOADING, null, null))
                val compositeDisposable = disposables
                val restApiHelper = mRestApiHelper
                val optionsRequest = restApiHelper.api.getChoiceOptions(choice.id, "", "json", "mod_choice_get_choice_options")
                // AuthRetryRequest receives the prepared request together with the session store
                // and API and acts as the Observable source; both callbacks below run on the
                // Android main thread.
                val disposable = Observable.create(AuthRetryRequest(optionsRequest, restApiHelper.sessionStore, restApiHelper.api)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        Consumer<Any?> {
                            value ->
                            val body = value as ChoiceOptionsResponse
                            choiceOptions = body.options
                            val resultsDisposables = disposables
                            val resultsApiHelper = mRestApiHelper
                            // Uses selectedChoice, which was assigned before the options request,
                            // and falls back to id 0 only when it is null.
                            val resultsRequest = resultsApiHelper.api.getChoiceResults(selectedChoice?.id ?: 0L, "", "json", "mod_choice_get_choice_results")
                            val resultsDisposable = Observable.create(AuthRetryRequest(resultsRequest, resultsApiHelper.sessionStore, resultsApiHelper.api)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                                    ChoiceOptionsCallback<Any>(this),
                                    ErrorLogHandler<Any>(this))
                            // The inner subscription goes into the same composite as the outer
                            // one, so clearing that composite disposes both.
                            resultsDisposables.addAll(resultsDisposable)
                        },
                        Consumer<Any?> { error ->
                            val throwable = error as Throwable
                            throwable.printStackTrace()
                            // A failed options request posts ERROR with the exception's message,
                            // and in that case the results request is never made.
                            choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, throwable.message, exception = null))
                        })
                compositeDisposable.addAll(disposable)
            }
        }
    }

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        // The repository is taken from the provider during construction, so the lateinit field is
        // set before any load can run.
        mRestApiHelper = appComponent.restApiHelperProvider.get()
    }
}
