/*
 * Keeps one shared FirebaseAnalytics instance for the whole process and sends login events and
 * user ids through it. Events carry the selected school's name as ITEM_ID when there is one. The
 * user id is also written into another component's metadata, and then a call is queued on that
 * component.
 */
package app.analytics

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Objects

object AnalyticsTracker {
    val firebaseAnalytics: FirebaseAnalytics

    init {
        // Creates the shared FirebaseAnalytics instance once, guarded by a double-checked lock
        if (f7.a_2.a == null) {
            synchronized(f7.a_2.b) {
                if (f7.a_2.a == null) {
                    f7.a_2.a = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)
                }
            }
        }
        // The !! depends on the locked block above having stored an instance; after init this
        // property never changes.
        firebaseAnalytics = f7.a_2.a!!
    }

    fun logLogin(manualLogin: Boolean) {
        firebaseAnalytics.logEvent( FirebaseAnalytics.Event.LOGIN, Bundle().apply {
            // ITEM_ID is added only when a school is selected and has a name; otherwise the event
            // is sent without it.
            SchoolRepository.getSelectedSchool()?.name?.let { putString(FirebaseAnalytics.Param.ITEM_ID,it) }
            // A manual login logs "manual_login" and screen "LoginView"; an automatic one logs
            // "automatic_login" and "Dashboard".
            putString(FirebaseAnalytics.Param.CONTENT_TYPE,if(manualLogin) "manual_login" else "automatic_login")
            putString(FirebaseAnalytics.Param.SCREEN_NAME,if(manualLogin) "LoginView" else "Dashboard")
        })
    }

    fun setUserId(userId: Long?){
        // A null id changes nothing, neither in analytics nor in the metadata below.
        if(userId!=null) {
            firebaseAnalytics.setUserId(userId.toString())
            // Passes the id to the crash reporter, trimmed and cut to 1024 characters
            val crashReporter = h7.b_2.a()
            var crashUserId = userId.toString()
            val controller = crashReporter.a.f
            val metadata = controller.d
            Objects.requireNonNull(metadata)
            crashUserId = crashUserId.trim()
            // The id is trimmed before it is cut, so a 1500-character id keeps only its first 1024
            // characters.
            if (crashUserId.length > 1024) {
                crashUserId = crashUserId.substring(0, 1024)
            }
            metadata.a = crashUserId
            controller.e.b(l7.s_2(controller, controller.d))
        }
    }

    /**
     * Gives an empty Bundle when no named school is selected.
     */
    fun createItemBundle():Bundle{
        return Bundle().apply {
            SchoolRepository.getSelectedSchool()?.name?.let { putString(FirebaseAnalytics.Param.ITEM_ID,it) }
        }
    }

    /** The object itself, for callers that reach it as AnalyticsTracker.getInstance(). */
    @JvmStatic
    fun getInstance(): AnalyticsTracker = this
}
