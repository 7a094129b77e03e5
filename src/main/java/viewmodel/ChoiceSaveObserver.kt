/*
 * Handles the response to saving choice answers. If the response carries an exception, it posts an
 * ERROR state and logs the "choice_saved" analytics event. Otherwise it reloads the options for
 * the same choiceData.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ChoiceAnswersResponse
import com.ixletix.online.campus.data.model.ChoiceData
import com.ixletix.online.campus.utils.LoadState

class ChoiceSaveObserver(private val viewModel: ChoiceOptionsViewModel, private val choiceData: ChoiceData) : Consumer<Any> {

    override fun accept(t: Any?) {
        val choiceResponse: ChoiceAnswersResponse = t as ChoiceAnswersResponse

        if (choiceResponse.exception != null) {
          viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.ERROR))

          AnalyticsTracker.firebaseAnalytics.logEvent("choice_saved", AnalyticsTracker.createItemBundle())
        } else {
            // Nothing is posted on this path; the observer only starts the reload.
            viewModel.loadChoiceOptions(choiceData, true)
        }
    }
}
