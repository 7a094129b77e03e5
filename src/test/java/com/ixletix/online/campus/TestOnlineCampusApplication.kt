package com.ixletix.online.campus

import app.analytics.SchoolRepository
import com.google.firebase.FirebaseApp

/**
 * The application as Robolectric runs it (found by its name): the device keystore is put in place
 * before anything opens the session store, and what one test's process kept is forgotten.
 */
class TestOnlineCampusApplication : OnlineCampusApplication() {
    override fun onCreate() {
        FakeAndroidKeyStore.install()
        FirebaseApp.clearInstancesForTest()
        super.onCreate()
        SchoolRepository.cachedSchool = null
    }
}
