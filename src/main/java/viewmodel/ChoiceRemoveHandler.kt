/*
 * Handles the reply to a choice removal. A reply carrying an exception posts ERROR to the choice
 * options state. Any other reply reloads the options of the stored choice.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ChoiceAnswersResponse
import com.ixletix.online.campus.data.model.ChoiceData
import com.ixletix.online.campus.utils.LoadState

class ChoiceRemoveHandler<T>(private val viewModel: ChoiceOptionsViewModel, private val choice: ChoiceData) : Consumer<Any>{
    override fun accept(it: Any) {
        // The cast throws if anything other than a ChoiceAnswersResponse arrives.
        val response = it as ChoiceAnswersResponse
        if (response.exception != null) {
            // Uses postValue, so this branch can run on any thread.
            viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.ERROR))
            //ANALYTICS ---->
            AnalyticsTracker.firebaseAnalytics.a.zzg("choice_removed", AnalyticsTracker.createItemBundle())
        } else {
            // Success triggers a fresh load of the same choice with the flag set to true, and that
            // load reports its own state.
            viewModel.loadChoiceOptions(choice, true)
        }
    }

}
