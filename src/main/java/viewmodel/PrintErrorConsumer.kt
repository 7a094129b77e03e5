/*
 * Prints the throwable and posts ERROR with an empty message to the course module view model's
 * statusLiveData, the same state LessonConsumer posts for a null lesson.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class PrintErrorConsumer(val viewModel: CourseModuleViewModel) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
        viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
    }
}
