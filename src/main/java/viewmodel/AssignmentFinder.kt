/*
 * Searches a content-assign response for the assignment whose course id and cmId both match the
 * values given at construction. It then posts one of two states to the view model's status
 * LiveData: SUCCESS with that assignment and the ASSIGN module type, or ERROR with "Empty data".
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentAssignResponse
import com.ixletix.online.campus.data.model.AssignmentData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState

internal class AssignmentFinder<T>(private val viewModel: CourseModuleViewModel, private val assignCourseId: Long, private val cmId: Long) : Consumer<ContentAssignResponse> {
    override fun accept(res: ContentAssignResponse) {
        var matchingAssignment: AssignmentData? = null
        loop@ for (course in res.courses) {
            if (course.id == assignCourseId) {
                for (assignment in course.assignments) {
                    if (assignment.cmId == cmId) {
                        matchingAssignment = assignment
                        // The labeled break leaves both loops, so the first match in response
                        // order wins even if later courses repeat the same id.
                        break@loop
                    }
                }
            }
        }

        if (matchingAssignment == null) {
            viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.ERROR, null, "Empty data", null, null))
        } else {
            viewModel.statusLiveData.postValue(ViewModelActionState(LoadState.SUCCESS, matchingAssignment, null, CampusContentUtils.ModuleType.ASSIGN))
        }
    }
}
