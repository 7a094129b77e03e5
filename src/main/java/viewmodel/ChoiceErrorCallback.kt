package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

/**
 * Any failure is reported as ERROR with no message and no exception.
 */
class ChoiceErrorCallback<T>(private val viewModel: ChoiceOptionsViewModel) : ia.b_2<Throwable> {
    override fun a(t: Throwable) {
        viewModel.choiceOptionsLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, null, exception = null))
        t.printStackTrace()
    }
}
