package com.ixletix.online.campus

import android.app.Application
import androidx.work.Configuration
import app.di.AppComponent
import app.messages.WebServiceRepository
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * The application: holds the one component that builds the session store, the web service and the
 * repositories, and starts Firebase before any screen reads it.
 */
open class OnlineCampusApplication : Application(), Configuration.Provider {

    lateinit var component: AppComponent

    /** The web service repository of the current component. */
    val mRestApiHelper: WebServiceRepository
        get() = component.restApiHelperProvider.get()

    override fun onCreate() {
        super.onCreate()
        application = this
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setProjectId(getString(R.string.project_id))
                .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                .build())
        }
        initComponent()
    }

    /**
     * Builds a new component, so that the web service is made again with the base URL of the
     * school chosen now.
     */
    fun initComponent() {
        component = AppComponent(this)
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        private lateinit var application: OnlineCampusApplication

        @JvmStatic
        fun getInstance(): OnlineCampusApplication = application

        @get:JvmName("instance")
        val instance: OnlineCampusApplication
            get() = application

        @JvmStatic
        fun getAppComponent(): AppComponent = application.component

        @get:JvmName("appComponent")
        val appComponent: AppComponent
            get() = application.component
    }
}
