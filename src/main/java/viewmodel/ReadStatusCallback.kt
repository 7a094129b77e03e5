/*
 * Ignores the body of the read-status reply and reloads the discussions of the stored page.
 */
package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse
import io.reactivex.functions.Consumer

class ReadStatusCallback<T> (val viewModel: ForumDiscussionViewModel, val pageId: Long) : Consumer<Any> {
    override fun accept(tData: Any) {
        val response = tData as BaseResponse
        viewModel.loadDiscussions(pageId)
    }
}
