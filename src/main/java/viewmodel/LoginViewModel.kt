/*
 * Publishes login and logout outcomes and handles a received token. A login success is posted and
 * logged to analytics. A non-null token is stored in the SessionStore before HomeActivity starts
 * in a new task. logoutResultLiveData carries false after logout completes and true when marked
 * logged in. Updates use setValue, so callers must be on the main thread.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import android.content.Intent
import app.analytics.AnalyticsTracker
import app.analytics.SessionStore
import app.messages.WebServiceRepository
import com.google.firebase.messaging.FirebaseMessaging
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.utils.LoadState
import app.analytics.ViewModelActionState
import di.ApplicationComponent

class LoginViewModel : BaseViewModel() {
    lateinit var mDataStorageHelper: SessionStore
    val loginResultLiveData = MutableLiveData<ViewModelActionState<Boolean>>()
    lateinit var mRestApiHelper: WebServiceRepository
    val errorMessageLiveData = MutableLiveData<ViewModelActionState<String>>()
    val logoutResultLiveData = MutableLiveData<ViewModelActionState<Boolean>>()

    init {
        val appComponent = OnlineCampusApplication.getAppComponent()
        mDataStorageHelper = appComponent.dataStorageHelperProvider.get()
        mRestApiHelper = appComponent.restApiHelperProvider.get()
    }

    fun onLoginSuccess() {
        loginResultLiveData.setValue(
            ViewModelActionState(
                LoadState.SUCCESS,
                true
            )
        )
        AnalyticsTracker.logLogin(true)
    }

    val dataStorage: SessionStore
        get() = mDataStorageHelper

    fun onTokenReceived(token: String?) {
        // A null token does nothing: nothing is stored and no screen is opened.
        if (token != null) {
            // The token is stored before the home screen starts, so it is already saved when
            // HomeActivity opens.
            mDataStorageHelper.setToken(token)
            val context = this.context
            val homeIntent = Intent(context, HomeActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity.
            homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(homeIntent)
        }
    }

    /**
     * Registers this device's push token with the site; the login counts as done on every outcome.
     */
    fun refreshFcmToken() {
        // The listener gets this model, so it can report back once the token task completes.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(FcmTokenListener<String>(this))
    }

    fun onLogoutComplete() {
        logoutResultLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, false))
    }

    fun setLoggedIn() {
        logoutResultLiveData.setValue(ViewModelActionState(LoadState.SUCCESS, true))
    }
}
