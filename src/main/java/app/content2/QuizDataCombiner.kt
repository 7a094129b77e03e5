package app.content2

import com.ixletix.online.campus.data.model.ContentQuizAccess
import com.ixletix.online.campus.data.model.ContentQuizAttempts
import com.ixletix.online.campus.data.model.ContentQuizViewedState
import com.ixletix.online.campus.data.model.QuizData
import com.ixletix.online.campus.data.model.QuizModel

/**
 * Bundles the three quiz states with the model given at construction, so every result from this
 * instance shares that model.
 */
class QuizDataCombiner(
    val quizModel: QuizModel
) : ia.c_2<ContentQuizViewedState, ContentQuizAccess, ContentQuizAttempts, QuizData> {

    override fun a(
        quizzesViewed: ContentQuizViewedState,
        quizAccess: ContentQuizAccess,
        quizAttempts: ContentQuizAttempts
    ): QuizData {
        return QuizData(quizzesViewed, quizAccess, quizAttempts, quizModel)
    }
}
