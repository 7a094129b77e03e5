/*
 * Decides, once at construction, where the app goes at launch and reports the step on
 * navigationStep. Step 1 follows opening school selection, step 2 means no session token is
 * stored, and step 3 follows opening the home screen. The checks run in order: school id, session
 * token, then stored push device token. A missing device token defers navigateToHome until
 * PushTokenCompleteListener finishes the Firebase token request, so step 3 then arrives
 * asynchronously.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import android.content.Intent
import app.analytics.AnalyticsTracker
import app.analytics.SessionStore
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.google.firebase.messaging.FirebaseMessaging
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.activity.SelectSchoolActivity

class LaunchViewModel : BaseViewModel() {

    lateinit var restApiHelper: WebServiceRepository

    lateinit var dataStorageHelper: SessionStore

    val navigationStep = MutableLiveData<Int>()

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        restApiHelper = appComponent.restApiHelperProvider.get()
        dataStorageHelper = appComponent.dataStorageHelperProvider.get()

        val schoolId = dataStorageHelper.getString("school_id")
        if (schoolId == null || schoolId.isEmpty()) {
            // Initial setup, no school selected
            dataStorageHelper.clear()
            val intent = Intent(application, SelectSchoolActivity::class.java)
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            application.startActivity(intent)
            navigationStep.postValue(1)
        } else {
            val token = dataStorageHelper.getToken()
            if (token.isNullOrEmpty()) {
                // No session token stored
                navigationStep.postValue(2)
            } else {
                val deviceToken = dataStorageHelper.getString("DEVICE_TOKEN")
                // Register device token for Push Notifications
                if (deviceToken.isNullOrEmpty()) {
                    val messaging = FirebaseMessaging.getInstance()
                    messaging.token
                        .addOnCompleteListener(PushTokenCompleteListener(this))
                } else {
                    navigateToHome()
                }
            }
        }
    }

    /**
     * Called directly from init, or by PushTokenCompleteListener on every outcome of token
     * registration.
     */
    fun navigateToHome() {
        val intent = Intent(application, HomeActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
        val userId = dataStorageHelper.getUserId()

        AnalyticsTracker.setUserId(userId)
        AnalyticsTracker.logLogin(false)
        navigationStep.postValue(3)
    }
}
