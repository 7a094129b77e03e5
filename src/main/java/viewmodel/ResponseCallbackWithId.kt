/*
 * When a response arrives, reloads the discussions for the stored itemId on the held
 * ForumDiscussionViewModel.
 */
package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse
import io.reactivex.functions.Consumer

class ResponseCallbackWithId<T>(private val viewModel: ForumDiscussionViewModel, private val itemId: Long) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val response = t as BaseResponse
        viewModel.loadDiscussions(itemId)
    }
}
