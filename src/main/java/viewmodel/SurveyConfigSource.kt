/*
 * Emits the survey id for the selected school from Firebase Remote Config as a single-value
 * Observable. Subscribing fetches and activates the config, and the listener parses the
 * "user_survey" JSON into a map keyed by school URL, emitting the selected school's entry or
 * falling back to "default". A failed fetch, no selected school or no usable entry ends the stream
 * with a plain Exception.
 */
package viewmodel

import app.analytics.SchoolRepository
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object SurveyConfigSource : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        val remoteConfig = Firebase.remoteConfig
        remoteConfig.fetchAndActivate().addOnCompleteListener(SurveyConfigCompleteListener(remoteConfig, emitter))
    }

    class SurveyConfigCompleteListener(
            private val remoteConfig: FirebaseRemoteConfig,
            private val emitter: ObservableEmitter<String>
    ) : OnCompleteListener<Boolean> {
        override fun onComplete(task: Task<Boolean>) {
            if (task.isSuccessful) {
                val surveyStr = remoteConfig.getString("user_survey")
                val surveyMap = LinkedHashMap<String, String>()
                val map: Map<String, String> = Gson().fromJson(surveyStr, surveyMap.javaClass)
                val url = SchoolRepository.getSelectedSchool()?.url
                if (url != null) {
                    // A school URL not in the map falls back to "default": with the map
                    // {"default":"s1"}, any school gets "s1".
                    val surveyId = map[url] ?: map["default"]
                    if (surveyId != null) {
                        emitter.onNext(surveyId)
                        emitter.onComplete()
                    } else {
                        // onComplete after onError is ignored by the emitter, because the stream
                        // has already terminated.
                        emitter.onError(Exception())
                        emitter.onComplete()
                    }
                } else {
                    emitter.onError(Exception())
                    emitter.onComplete()
                }
            } else {
                emitter.onError(Exception())
                emitter.onComplete()
            }
        }
    }
}
