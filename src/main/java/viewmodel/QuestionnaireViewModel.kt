/*
 * Keeps a questionnaire's answers in repository state looked up by contentId and sends them to the
 * web service, either as a page save or as a final submit. saveAnswers replaces one question's
 * answers, marks or unmarks required questions in invalidIndices and reports through savedIndex.
 * submitAnswers validates every required question, reports through submitState and, when
 * validation fails, falls back to saveAnswers with saveLast set. Both methods read state through
 * currentState(), so they do nothing useful until contentId names a questionnaire the repository
 * holds.
 */
package viewmodel

import io.reactivex.functions.Consumer
import app.analytics.AnalyticsTracker
import app.analytics.QuestionnaireValidator
import app.analytics.ViewModelActionState
import android.os.Bundle
import com.getsmarter.onlinecampus.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentQuestionnaireAnswerResponse
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.utils.LoadState
import app.content2.QuestionnaireRepository
import app.di.AppComponent
import app.messages.WebServiceRepository
import androidx.lifecycle.MutableLiveData

class QuestionnaireViewModel : BaseViewModel() {
    val answerSaved = MutableLiveData<ViewModelActionState<Boolean>>()
    var hasPendingSave = false
    val savedIndex = MutableLiveData<ViewModelActionState<Int>>()
    val submitState = MutableLiveData<ViewModelActionState<Boolean>>()
    /**
     * Positions of required questions flagged as invalid. saveAnswers adds or removes one entry
     * per call, and submitAnswers rebuilds the whole set from validation.
     */
    val invalidIndices = mutableSetOf<Int>()
    /**
     * Stays -1 until a caller sets it, and currentState() looks up the repository state by this
     * id.
     */
    var contentId = -1L
    var initialized = false
    lateinit var mRestApiHelper: WebServiceRepository
    lateinit var mContentQuestionnaireRepositoryImpl: QuestionnaireRepository

    /**
     * Both collaborators come from the application's dependency component during construction, so
     * the lateinit fields are set before any method runs.
     */
    init {
        val appComponent =
            OnlineCampusApplication.getAppComponent()
        mRestApiHelper = appComponent.webServiceRepositoryProvider.get()
        mContentQuestionnaireRepositoryImpl =
            appComponent.questionnaireRepositoryProvider.get()
    }

    /**
     * Returns null when the repository holds no state for contentId, and the helpers and both save
     * methods below treat that as nothing to do.
     */
    fun currentState() = mContentQuestionnaireRepositoryImpl.stateByCmid[contentId]

    fun questions() = currentState()?.questions

    fun answers() = currentState()?.sectionsByName

    /**
     * True only if the question has a non-empty answer map; a missing state or a missing answer
     * set counts as unanswered.
     */
    fun isAnswered(questionWrapper: QuestionnaireInfo): Boolean {
        val answers = answers()?.get(questionWrapper.id)?.answers
        return answers?.isNotEmpty() == true
    }

    /**
     * Null when there is no state; it is set to true only after a successful final submit.
     */
    fun isSubmitted() = currentState()?.expanded

    /**
     * index selects the question being edited, and saveTrigerIndex is echoed back as the data of
     * savedIndex's SUCCESS state.
     */
    fun saveAnswers(additionalOptions: Map<String, String>, index: Int, saveTrigerIndex: Int, isBackNavigation: Boolean, saveLast: Boolean) {
        val questions = questions() ?: return
        // index must lie within questions, because this plain indexing runs before the getOrNull
        // check below.
        val pageId = questions[index].pageId ?: return
        val answers = answers() ?: return
        val questionWrapper = questions.getOrNull(index) ?: return
        val answerSet = answers[questionWrapper.id] ?: return

        // A save is needed when the option counts differ or any key maps to a different value,
        // e.g. {a=1} against a stored {a=1,b=2} differs in size.
        var shouldSave =
            if (additionalOptions.size != answerSet.answers.size) true else false
        for ((key, value) in additionalOptions) {
            if (answerSet.answers[key] != value) shouldSave = true
        }
        // Only required questions are tracked here, whether or not the answer changed: back
        // navigation clears the mark for index, and forward navigation sets it.
        if (questionWrapper.isRequired) {
            if (isBackNavigation) invalidIndices.remove(index)
            else invalidIndices.add(index)
        }
        // Unchanged answers skip the network and report success at once, unless saveLast forces
        // the request.
        if (!shouldSave && !saveLast) {
            savedIndex.postValue(
                ViewModelActionState(
                    status = LoadState.SUCCESS,
                    data = saveTrigerIndex
                )
            )
            return
        }
        // The stored answers are replaced, not merged, so options that are not in the new map are
        // dropped.
        answerSet.answers.clear()
        for (str in additionalOptions.keys) {
            additionalOptions[str]?.let {
                answerSet.answers[str] = it
            }
        }
        // Every question's answers, not only this one's, are flattened into numbered form fields.
        // For example, answers x=1 and y=2 give responses[0][name]=x, responses[0][value]=1,
        // responses[1][name]=y and responses[1][value]=2.
        val params = LinkedHashMap<String, String>()
        var nameCount = 0
        for (lastNameQuesAns in answers.values) {
            for ((key, value) in lastNameQuesAns.answers) {
                params["responses[$nameCount][name]"] = key
                params["responses[$nameCount][value]"] = value
                nameCount++
            }
        }
        savedIndex.postValue(ViewModelActionState(status = LoadState.LOADING))
        // The request differs from the one in submitAnswers only in passing false as its last
        // argument. Success posts saveTrigerIndex again, and an error posts a bare ERROR.
        disposables.addAll(
            mRestApiHelper.submitQuestionnaire(
                contentId,
                pageId,
                currentState()?.subtitle ?: "",
                params,
                false
            )
                .subscribe(
                    Consumer { data: ContentQuestionnaireAnswerResponse? ->
                        savedIndex.postValue(
                            ViewModelActionState(
                                status = LoadState.SUCCESS,
                                data = saveTrigerIndex
                            )
                        )
                    },
                    Consumer { throwable: Throwable ->
                        throwable.printStackTrace()
                        savedIndex.postValue(ViewModelActionState(status = LoadState.ERROR))
                    }
                )
        )
    }

    fun submitAnswers(
        additionalOptions: Map<String, String>?,
        index: Int,
        isBackNavigation: Boolean
    ) {
        val questions = questions() ?: return
        // pageId comes from the last question here, whereas saveAnswers uses the question at
        // index.
        val pageId = questions[questions.size - 1].pageId ?: return
        val answers = answers() ?: return
        submitState.postValue(ViewModelActionState(status = LoadState.LOADING))
        // A null map leaves the stored answers as they are; otherwise its entries replace the
        // answers of the question at index.
        if (additionalOptions != null) {
            val answerSet = questions.getOrNull(index)?.let { answers[it.id] } ?: return
            answerSet.answers.clear()
            val iterator: Iterator<Map.Entry<String, String>> =
                additionalOptions.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.value != null) answerSet.answers[entry.key] =
                    entry.value
            }
        }
        val errorMessages = StringBuilder()
        // Display numbers skip questions of type "100", so in the list [type 100, q, q] the item
        // at position 2 is shown as number 2.
        var questionNumber = 1
        // Cleared here so the set holds only this validation's results, which drops marks left by
        // earlier saveAnswers calls.
        invalidIndices.clear()
        for ((i, questionWrapper) in questions.withIndex()) {
            // questions of type "100" are neither validated nor numbered
            if (questionWrapper.typeId != "100") {
                if (questionWrapper.isRequired) {
                    val validation = answers()?.get(questionWrapper.id)?.let {
                        QuestionnaireValidator.validateQuestionnaire(
                            application,
                            questionWrapper,
                            it.choices, it.answers
                        )
                    }
                    // A question counts as invalid only when the validator returns non-empty text;
                    // with no answer set, validation stays null and the question passes.
                    if (validation != null && validation.validationText.isNotEmpty()) {
                        invalidIndices.add(i)
                        // Messages are joined by newlines, and each one is prefixed with the
                        // localized question number.
                        if (errorMessages.isNotEmpty()) errorMessages.append("\n")
                        errorMessages.append(
                            application.getString(
                                R.string.questionnaire_question_number,
                                questionNumber
                            ) + " " + validation.validationText
                        )
                    }
                }
                questionNumber++
            }
        }
        // On any validation failure the page is still saved with saveLast true, which forces the
        // request even when nothing changed. saveAnswers may add or remove index in invalidIndices
        // again, then ERROR with the joined messages is posted and no final submit is sent.
        if (errorMessages.isNotEmpty()) {
            if (additionalOptions != null) {
                saveAnswers(additionalOptions, index, index, isBackNavigation, true)
            }
            submitState.postValue(
                ViewModelActionState(
                    status = LoadState.ERROR,
                    message = errorMessages.toString()
                )
            )
            return
        }
        // Builds the same numbered response fields from all answer sets, just as saveAnswers does.
        val params = LinkedHashMap<String, String>()
        var nameCount = 0
        for (answerSet2 in answers.values) {
            for ((key, value) in answerSet2.answers) {
                params["responses[$nameCount][name]"] = key
                params["responses[$nameCount][value]"] = value
                nameCount++
            }
        }
        // Sent with true as the last argument. Success marks the state expanded, posts SUCCESS and
        // logs a questionnaire_attempt_submitted analytics event, while an error posts a bare
        // ERROR.
        disposables.addAll(
            mRestApiHelper.submitQuestionnaire(
                contentId,
                pageId,
                currentState()?.subtitle ?: "",
                params, true
            )
                .subscribe(
                    Consumer { data: ContentQuestionnaireAnswerResponse? ->
                        currentState()?.expanded = true
                        submitState.postValue(
                            ViewModelActionState(
                                status = LoadState.SUCCESS,
                                data = true
                            )
                        )
                        val firebaseAnalytics: FirebaseAnalytics =
                            AnalyticsTracker.firebaseAnalytics
                        val itemBundle: Bundle = AnalyticsTracker.createItemBundle()
                        firebaseAnalytics.a.zzg(
                            "questionnaire_attempt_submitted",
                            itemBundle
                        )
                    },
                    Consumer { throwable: Throwable ->
                        throwable.printStackTrace()
                        submitState.postValue(ViewModelActionState(status = LoadState.ERROR))
                    }
                )
        )
    }
}
