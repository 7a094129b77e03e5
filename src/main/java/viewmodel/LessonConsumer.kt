/*
 * Posts a successful lesson to the course module view model's statusLiveData, tagged with the
 * LESSON module type. A null lesson posts ERROR with an empty message instead, and postValue lets
 * this run on any thread.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.LessonCourseData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState

class LessonConsumer(val viewModel: CourseModuleViewModel) : Consumer<LessonCourseData> {
    override fun accept(lesson: LessonCourseData?) {
        if (lesson != null) {
            viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, lesson, null, CampusContentUtils.ModuleType.LESSON))
        } else {
            viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "", exception = null))
        }
    }
}
