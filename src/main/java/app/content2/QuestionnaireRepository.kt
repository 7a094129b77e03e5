/*
 * Loads a questionnaire activity's mobile content per course module id and turns it into a
 * QuestionnaireGroup of questions, choices and prefilled answers. loadQuestionnaire returns an
 * Observable that emits true once both otherDataByCmid and stateByCmid hold the cmid; a network
 * call is made only when forced or when either cache lacks it. The response handler first parses
 * every otherData entry into intermediate maps and question info, then joins them per question, so
 * the order of entries in the response does not matter.
 */
package app.content2

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import org.jsoup.Jsoup
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.google.gson.Gson
import com.ixletix.online.campus.data.model.ContentOtherDataResponse
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo

import org.json.JSONObject

import app.messages.WebServiceRepository
import app.analytics.AuthRetryRequest

class QuestionnaireRepository(val apiClient: WebServiceRepository) {
    /**
     * Raw response per cmid, recorded as soon as it arrives and before it is parsed.
     */
    var otherDataByCmid = mutableMapOf<Long, ContentOtherDataResponse>()
    /**
     * Parsed questionnaire state per cmid, written only after a whole response has been processed.
     */
    var stateByCmid = mutableMapOf<Long, QuestionnaireGroup>()

    fun loadQuestionnaire(
        cmid: Long,
        forceRefresh: Boolean
    ): Observable<Boolean> {
        // Nothing runs until subscription, and each subscription checks the caches again.
        return Observable.create(QuestionnaireLoader(this, forceRefresh, cmid))
    }

    class QuestionnaireLoader(
        val repository: QuestionnaireRepository,
        val forceRefresh: Boolean,
        val cmid: Long
    ) : ObservableOnSubscribe<Boolean> {

        override fun subscribe(e: ObservableEmitter<Boolean>) {
            // Both caches must hold the cmid for the request to be skipped; forceRefresh always
            // refetches.
            if (forceRefresh || (!repository.otherDataByCmid.containsKey(cmid) || !repository.stateByCmid.containsKey(cmid))) {
                val apiClient = repository.apiClient
                val request = apiClient.api.invokeComponentAction0(
                    cmid, "", "json", "mod_questionnaire", "mobile_view_activity", "cmid", "appismobile", 1,
                    "tool_mobile_get_content"
                )
                // The content request runs on the io scheduler and its handlers run on the Android
                // main thread; in this branch the outer emitter completes only from those
                // handlers.
                Observable.create(AuthRetryRequest(request, apiClient.sessionStore, apiClient.api))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(QuestionnaireResponseHandler(this, e), QuestionnaireErrorHandler(e))
            } else {
                e.onNext(true)
                e.onComplete()
            }
        }

        class QuestionnaireResponseHandler(
            val loader: QuestionnaireLoader,
            val source: ObservableEmitter<Boolean>
        ) : Consumer<ContentOtherDataResponse> {

            override fun accept(data: ContentOtherDataResponse) {
                loader.repository.otherDataByCmid[loader.cmid] = data
                val questionnaire = QuestionnaireGroup()
                // The title is the trimmed text after the first "}}" in the first ion-card-content
                // element of the first template; text without "}}" is used whole, and with no such
                // element the title stays unchanged.
                data.templates?.getOrNull(0)?.html?.let {
                    val title = Jsoup.parse(it)
                        .getElementsByTag("ion-card-content")
                        .getOrNull(0)
                        ?.text()?.substringAfter("}}")?.trim()
                    if (title != null) {
                        questionnaire.title = title
                    }
                }
                val mapQuestions = mutableMapOf<String, Map<String, Any>>()
                val mapAnswers =  mutableMapOf<String, Any>()
                data.otherDataList?.forEach { otherData ->
                    when (otherData.name) {
                        "intro" -> {
                            questionnaire.description = otherData.value
                        }
                        "completed" -> {
                            // Only the exact value "1" marks the questionnaire as expanded.
                            questionnaire.expanded = otherData.value == "1"
                        }
                        "questions" -> {
                            // Builds page key → question key → choices. A bad entry in an array of
                            // choices is skipped, while a bad entry in an object of choices aborts
                            // the rest of this block, keeping only pages already completed.
                            try {
                                val questionGson : JSONObject = JSONObject(otherData.value)
                                for (pageKey in questionGson.keys()) {
                                    val questions = mutableMapOf<String, List<QuestionnaireChoices>>()
                                    val questionPageGson = questionGson.getJSONObject(pageKey)
                                    for (questionKey in questionPageGson.keys()) {
                                        val liveQuestionChoices : MutableList<QuestionnaireChoices> = mutableListOf()
                                        // Each question value is tried both as an array and as an
                                        // object; the opt lookups return null for the other shape,
                                        // so only the matching branch adds choices.
                                        val questionsChoiceArray = questionPageGson.optJSONArray(questionKey)
                                        questionsChoiceArray?.let {
                                            for (i in 0 until questionsChoiceArray.length()) {
                                                val questionsChoice: QuestionnaireChoices
                                                try {
                                                    questionsChoice = Gson().fromJson(questionsChoiceArray.optString(i), QuestionnaireChoices::class.java)
                                                    liveQuestionChoices.add(questionsChoice)
                                                } catch (ex: Exception) {
                                                    ex.printStackTrace()
                                                }

                                            }
                                        }

                                        val questionsChoiceObject = questionPageGson.optJSONObject(questionKey)
                                        questionsChoiceObject?.let {
                                            for (key  in it.keys()) {
                                                val questionsChoice: QuestionnaireChoices = Gson().fromJson(it.getString(key), QuestionnaireChoices::class.java)
                                                liveQuestionChoices.add(questionsChoice)
                                            }
                                        }
                                        questions[questionKey] = liveQuestionChoices
                                    }
                                    mapQuestions[pageKey] = questions
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        "responses" -> {
                            // Answers keyed by field name are copied as raw JSON values; a parse
                            // failure keeps whatever keys were read before it.
                            try {
                                val responsesGson = JSONObject(otherData.value)
                                for(key in responsesGson.keys()) {
                                    val value = responsesGson.get(key)
                                    mapAnswers[key] = value
                                }
                            }catch (ex: Exception) {}
                        }

                        "questionsinfo" -> {
                            // Only questions with a non-empty id that are not deleted are kept,
                            // tagged with their page id so their choices can be found later; the
                            // subtitle comes from the first kept question that has a surveyId.
                            try {
                                val jsonParser = JSONObject(otherData.value)
                                jsonParser.keys()?.forEach { pageId ->
                                    jsonParser.getJSONObject(pageId)?.let {
                                        it.keys()?.forEach { questionKey ->
                                            val questionInfo = Gson().fromJson(it.getString(questionKey), QuestionnaireInfo::class.java)
                                            if (questionInfo.id?.isNotEmpty() == true && !questionInfo.isDeleted) {
                                                questionInfo.pageId = pageId
                                                questionnaire.questions.add(questionInfo)
                                                if (questionnaire.subtitle.isEmpty()) {
                                                    questionInfo.surveyId?.let { surveyId ->
                                                        questionnaire.subtitle = surveyId
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch(e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // Joins each question with its choices by page id and question id, then fills
                // answers keyed either by fieldKey_choiceId or by fieldKey alone; for example
                // fieldKey "q4" and choice id "2" give the key "q4_2".
                questionnaire.questions.forEach {
                    val possibleSectionAnswers = QuestionnaireAnswers()
                    val sectionChoice = mapQuestions[it.pageId]?.get(it.id)
                    // The type id is compared as a string: type 5 marks "1" for each choice whose
                    // value equals its id, type 8 copies the stored response for each choice key,
                    // and any other type copies the single response stored under fieldKey.
                    possibleSectionAnswers.choices = sectionChoice as List<QuestionnaireChoices>?
                    when (it.typeId.toString()) {
                        "5" -> {
                            sectionChoice?.forEach { choice ->
                                if (choice.value == choice.id) {
                                    val qKey = it.fieldKey + "_" + choice.id
                                    possibleSectionAnswers.answers[qKey] = "1"
                                }
                            }
                        }
                        "8" -> {
                            sectionChoice?.forEach { choice ->
                                val qKey = it.fieldKey + "_" + choice.id
                                mapAnswers[qKey]?.let { value ->
                                    possibleSectionAnswers.answers[qKey] = value.toString()
                                }
                            }
                        }
                        else -> {
                            it.fieldKey?.let { fieldKey ->
                                mapAnswers[fieldKey]?.let { value ->
                                    possibleSectionAnswers.answers[fieldKey] = value.toString()
                                }
                            }
                        }
                    }
                    it.id?.let { quesId ->
                        questionnaire.sectionsByName[quesId] = possibleSectionAnswers
                    }
                }
                // The state is stored before true is emitted, so subscribers can read stateByCmid
                // right away.
                loader.repository.stateByCmid[loader.cmid] = questionnaire
                source.onNext(true)
                source.onComplete()
            }
        }

        /**
         * Passes a request failure on to the loadQuestionnaire subscriber; neither cache is
         * changed.
         */
        class QuestionnaireErrorHandler(val source: ObservableEmitter<Boolean>) :
            Consumer<Throwable> {
            override fun accept(e: Throwable) {
                source.onError(e)
                source.onComplete()
            }
        }
    }
}
