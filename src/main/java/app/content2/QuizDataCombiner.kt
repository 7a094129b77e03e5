/*
 * Bundles a quiz's viewed state, access info and attempts with the quiz model given at
 * construction into one QuizData.
 */
package app.content2

import io.reactivex.functions.Function3
import com.ixletix.online.campus.data.model.ContentQuizAccess
import com.ixletix.online.campus.data.model.ContentQuizAttempts
import com.ixletix.online.campus.data.model.ContentQuizViewedState
import com.ixletix.online.campus.data.model.QuizData
import com.ixletix.online.campus.data.model.QuizModel

class QuizDataCombiner(
    val quizModel: QuizModel
) : Function3<ContentQuizViewedState, ContentQuizAccess, ContentQuizAttempts, QuizData> {

    override fun apply(
        quizzesViewed: ContentQuizViewedState,
        quizAccess: ContentQuizAccess,
        quizAttempts: ContentQuizAttempts
    ): QuizData {
        // The three inputs arrive in the order viewed state, access, attempts, and QuizData takes
        // them in that same order.
        return QuizData(quizzesViewed, quizAccess, quizAttempts, quizModel)
    }
}
