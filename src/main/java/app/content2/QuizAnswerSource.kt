/*
 * On subscription, parses the response JSON as a list of quiz answers and, when a question name is
 * given, may cache the first entry's name/value pairs in answerCache.answers under the question id
 * and name. The original JSON is always emitted unchanged, then completed.
 */
package app.content2

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixletix.online.campus.data.model.ContentQuizQuestionAnswer
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.TreeMap

class QuizAnswerSource(
    @JvmField val answerCache: ContentQuizRepository,
    @JvmField val questionName: String?,
    @JvmField val responseJson: String,
    @JvmField val questionId: Long
) : ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        // Without a name, the JSON is passed through unparsed.
        if (questionName == null) {
            emitter.onNext(responseJson)
            emitter.onComplete()
            return
        }

        val list = Gson().fromJson<List<ContentQuizQuestionAnswer>>(
            responseJson, QuizAnswerListType().type
        )

        val answer = mutableMapOf<String, String>()
        val first = list?.firstOrNull()
        // Only the first entry is used; a null or empty list skips caching.
        if (first != null && first.status != "zero") {
            first.values?.run {
                forEach {
                    // Null names or values are stored as empty strings; a repeated name keeps its
                    // last value.
                    answer[it.name ?: ""] = it.value ?: ""
                }
            }

            if (answerCache.answers.containsKey(questionId)) {
                // An earlier answer under the same name is replaced.
                answerCache.answers[questionId]?.put(questionName, answer)
            } else {
                // A TreeMap keeps the names in sorted order.
                val nameToAnswerMap = TreeMap<String, Map<String, String>>()
                nameToAnswerMap[questionName] = answer
                answerCache.answers[questionId] = nameToAnswerMap
            }
        }

        emitter.onNext(responseJson)
        emitter.onComplete()
    }

    /**
     * The subclass carries the generic list type for Gson.
     */
    class QuizAnswerListType : TypeToken<List<ContentQuizQuestionAnswer>>()
}
