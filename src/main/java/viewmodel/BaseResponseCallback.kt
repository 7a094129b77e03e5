/*
 * Casts the result to BaseResponse, then re-sorts the discussion view model's discussions by its
 * current sortOrder.
 */
package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse
import io.reactivex.functions.Consumer

class BaseResponseCallback(private val viewModel:DiscussionViewModel): Consumer<Any> {
    override fun accept(value: Any) {
        (value as BaseResponse)
        viewModel.sortDiscussions(viewModel.sortOrder)
    }
}
