/*
 * Ignores each delivered response, even a null one, and asks ForumViewModel to reload the target's
 * discussions.
 */
package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse
import io.reactivex.functions.Consumer

internal class ResponseRefreshConsumer(private val target: ForumViewModel) : Consumer<BaseResponse> {
    override fun accept(response: BaseResponse?) {
        ForumViewModel.loadDiscussions(target)
    }
}
