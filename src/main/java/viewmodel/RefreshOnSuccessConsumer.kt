package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse

class RefreshOnSuccessConsumer<T>(val owner: ForumViewModel) : ia.b_2<T> {
    override fun a(it: T) {
        // Throws if the result isn't a BaseResponse. The reload ignores the response contents.
        val response = it as BaseResponse
        ForumViewModel.loadDiscussions(owner)
    }
}
