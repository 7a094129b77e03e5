/*
 * Provides the current school's support contacts as a one-shot Observable source. Subscribing
 * attaches SupportConfigListener to the task returned by the config instance's a() call. When the
 * task finishes, the listener parses four JSON maps from the config and picks each value by the
 * selected school's url, falling back to the "default" key. It then emits one SupportModel. Phone
 * and email are required, while the privacy policy and terms may be null.
 */
package viewmodel

import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import app.analytics.SchoolPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.ixletix.online.campus.data.model.SupportModel
import java.util.LinkedHashMap

/**
 * Emits the support contacts of the current school, read from Firebase Remote Config.
 */
object SupportConfigSource : ObservableOnSubscribe<SupportModel> {

    override fun subscribe(source: ObservableEmitter<SupportModel>) {
        // Every subscription obtains the config instance again and starts its own task.
        val firebaseRemoteConfig = q8.a_2.b(l8.a_2.a)
        firebaseRemoteConfig.a().addOnCompleteListener(SupportConfigListener(firebaseRemoteConfig, source))
    }

    /**
     * Holds the config and the emitter so that values can be read and emitted once the task
     * finishes.
     */
    class SupportConfigListener(private val firebaseRemoteConfig: FirebaseRemoteConfig,
                                private val emitter: ObservableEmitter<SupportModel>) : OnCompleteListener<Boolean> {

        override fun onComplete(task: Task<Boolean>) {
            // Every path ends with onComplete(), so a failed task still gives subscribers an error and
            // completion.
            if (task.isSuccessful) {
                // Each key holds a JSON object that maps a school url to a string value.
                val phoneConfig = firebaseRemoteConfig.getString("support_number")
                val emailConfig = firebaseRemoteConfig.getString("support_email")
                val privacyConfig = firebaseRemoteConfig.getString("support_privacypolicy")
                val termsConfig = firebaseRemoteConfig.getString("support_terms")
                val phoneMap = LinkedHashMap<String, String>()
                val emailMap = LinkedHashMap<String, String>()
                val privacyMap = LinkedHashMap<String, String>()
                val termsMap = LinkedHashMap<String, String>()
                // The empty maps only supply the LinkedHashMap class that Gson parses into.
                val phones: Map<String, String> = Gson().fromJson(phoneConfig, phoneMap.javaClass)
                val emails: Map<String, String> = Gson().fromJson(emailConfig, emailMap.javaClass)
                val privacyPolicies: Map<String, String> = Gson().fromJson(privacyConfig, privacyMap.javaClass)
                val termsUrls: Map<String, String> = Gson().fromJson(termsConfig, termsMap.javaClass)
                // Values are keyed by school url, with a "default" fallback
                val url = SchoolPreferences.getSelectedSchool()?.url
                if (url != null) {
                    // Example for url u: phones {"default":"x"} gives "x", and
                    // {u:"y","default":"x"} gives "y".
                    val phone = phones[url] ?: phones["default"]
                    val email = emails[url] ?: emails["default"]
                    val privacyPolicy = privacyPolicies[url] ?: privacyPolicies["default"]
                    val terms = termsUrls[url] ?: termsUrls["default"]
                    // A phone or email still missing after the fallback falls through to the
                    // error.
                    if (phone != null && email != null) {
                        emitter.onNext(SupportModel(phone, email, privacyPolicy, terms))
                        emitter.onComplete()
                        // Returning here skips the error path below.
                        return
                    }
                }
                // A plain Exception with no message reports every failure case alike.
                emitter.onError(Exception())
                emitter.onComplete()
            } else {
                // A failed config task skips parsing and reports the same plain Exception.
                emitter.onError(Exception())
                emitter.onComplete()
            }
        }
    }
}
