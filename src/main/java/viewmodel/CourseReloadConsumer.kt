/*
 * Ignores the response's content, and on every success reloads the owner's discussions for the
 * course id fixed at construction.
 */
package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.BaseResponse

internal class CourseReloadConsumer<T>(private val owner: ForumDiscussionViewModel, private val courseId: Long) : Consumer<BaseResponse> {
    override fun accept(response: BaseResponse) {
        owner.loadDiscussions(courseId)
    }
}
