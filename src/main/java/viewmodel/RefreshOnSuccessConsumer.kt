package viewmodel

import io.reactivex.functions.Consumer
import com.ixletix.online.campus.data.model.BaseResponse

/**
 * After a successful response, reloads the owner's discussions; the response is only cast, never
 * read.
 */
class RefreshOnSuccessConsumer<T>(val owner: ForumViewModel) : Consumer<T> {
    override fun accept(it: T) {
        val response = it as BaseResponse
        ForumViewModel.loadDiscussions(owner)
    }
}
