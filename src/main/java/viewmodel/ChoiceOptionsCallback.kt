/*
 * Stores the options from a choice response in choiceResults. It then sets choice options to
 * success, with the view model's choiceOptions property as the data.
 */
package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ChoiceOptionsResultResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class ChoiceOptionsCallback<T>(private val choiceViewModel: ChoiceOptionsViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val data = t as ChoiceOptionsResultResponse
        choiceViewModel.choiceResults = data.options
        choiceViewModel.choiceOptionsLiveData.setValue(
                ViewModelActionState(LoadState.SUCCESS, choiceViewModel.choiceOptions, null, null, null))
    }
}
