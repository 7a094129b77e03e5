package viewmodel

import app.analytics.ViewModelActionState
import com.ixletix.online.campus.data.model.ContentQuizAttemptData
import com.ixletix.online.campus.utils.LoadState

class QuizAttemptHandler<T>(private val resultLiveData: s0.o_2<ViewModelActionState<ContentQuizAttemptData>>) : ia.b_2<Any> {
    override fun a(it: Any) {
        // The result must be a ContentQuizAttemptData, or a ClassCastException is thrown here.
        resultLiveData.j(ViewModelActionState(LoadState.SUCCESS, it as ContentQuizAttemptData))
    }

}
