package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.LoadState

class QuestionnaireErrorHandler<T>(private val viewModel: CourseModuleViewModel) : ia.b_2<Any> {
    override fun a(it: Any) {
        (it as Throwable).printStackTrace()
        // This error state matches a false questionnaire result, so the two look alike.
        viewModel.statusLiveData.postValue(ViewModelActionState(status = LoadState.ERROR, message = ""))
    }
}
