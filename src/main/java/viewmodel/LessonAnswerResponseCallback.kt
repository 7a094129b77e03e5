/*
 * Handles the server's reply to a lesson page answer. A reply with no exception is logged as an
 * analytics event; if it also has no feedback and the lesson is not on its last page, the next
 * page is loaded instead of posting anything, otherwise SUCCESS with the response goes to
 * answerLoadState. A null reply or one carrying an exception posts ERROR with an empty message.
 */
package viewmodel

import app.analytics.AnalyticsTracker
import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentLessonAnswerResponse
import com.ixletix.online.campus.utils.LoadState
import io.reactivex.functions.Consumer

class LessonAnswerResponseCallback<T> (val viewModel: LessonPageViewModel) : Consumer<Any> {
    override fun accept(tData: Any?) {
        val response = tData as ContentLessonAnswerResponse?
        var state = LoadState.ERROR //If not successfully specified, state is error
        if (response != null) {
            if (response.exception.isNullOrEmpty()) {
                AnalyticsTracker.firebaseAnalytics.logEvent("lesson_page_answer_submitted", AnalyticsTracker.createItemBundle())
                if (response.feedback.isNullOrEmpty() && !viewModel.isLastPage()) {
                    viewModel.loadPageById(response.newPageId)
                } else {
                    state = LoadState.SUCCESS
                    viewModel.answerLoadState.postValue(ViewModelActionState(state, response))
                }
            } else {
                viewModel.answerLoadState.postValue(ViewModelActionState(state, null, ""))
            }
        } else {
            viewModel.answerLoadState.postValue(ViewModelActionState(state, null, ""))
        }
    }
}
