/*
 * Once a response arrives, reloads the lesson pages for the stored itemId through the held
 * LessonPageViewModel.
 */
package viewmodel

import com.ixletix.online.campus.data.model.BaseResponse
import io.reactivex.functions.Consumer

class DeleteResponseCallback<T>(private val viewModel: LessonPageViewModel, private val itemId: Long) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val response = t as BaseResponse
        viewModel.loadLessonPages(itemId)
    }
}
