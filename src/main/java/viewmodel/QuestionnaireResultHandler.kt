/*
 * Maps a Boolean questionnaire result to the module status. True posts SUCCESS with the value and
 * the QUESTIONNAIRE content type, and false posts ERROR with an empty message.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.utils.CampusContentUtils.ModuleType
import com.ixletix.online.campus.utils.LoadState

class QuestionnaireResultHandler<T>(private val viewModel: CourseModuleViewModel) : Consumer<Any> {
    override fun accept(it: Any) {
        // Any non-Boolean value makes this cast throw.
        if (it as Boolean) {
            viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, it, contentType = ModuleType.QUESTIONNAIRE))
        } else {
            viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, message = ""))
        }
    }
}
