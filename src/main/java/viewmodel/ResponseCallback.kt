/*
 * When a response arrives, reloads the forum's discussions through ForumViewModel's static
 * loadDiscussions, passing in the held view model.
 */
package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse
import io.reactivex.functions.Consumer

class ResponseCallback<T>(private val viewModel: ForumViewModel) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val response = t as BaseResponse
        ForumViewModel.loadDiscussions(viewModel)
    }
}
