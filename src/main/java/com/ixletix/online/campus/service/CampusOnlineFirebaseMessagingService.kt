/*
 * Receives push messages, hands Intercom pushes to the Intercom client, and turns the rest into
 * local notifications. A message without a "notifid" key is shown directly from its "message"
 * value. A message with an id is passed, with its message, to SendStatWorker through WorkManager,
 * which looks up the matching notification in the background. New tokens are tracked, and the
 * stored device token is reset.
 */
package com.ixletix.online.campus.service

import app.ui.adapter.HtmlUtils
import app.analytics.NotificationHelper
import app.analytics.SessionStore
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixletix.online.campus.OnlineCampusApplication
import di.AppComponent
import io.intercom.android.sdk.push.IntercomPushClient

class CampusOnlineFirebaseMessagingService : FirebaseMessagingService() {

    private val intercomClient: IntercomPushClient = IntercomPushClient()
    lateinit var mDataStorageHelper: SessionStore

    init {
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().getSessionStore()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Intercom decides from the data map whether the push is its own, and those pushes never
        // reach the app's notification path.
        if (intercomClient.isIntercomPush(remoteMessage.data)) {
            intercomClient.handlePush(application, remoteMessage.data)
        } else {
            val notifId: String? = remoteMessage.data["notifid"]
            if (notifId == null) {
                val notifMessage = remoteMessage.data["message"]
                // A push with neither an id nor a message is dropped silently.
                if (notifMessage != null) {
                    NotificationHelper.showNotification(this, null, notifMessage)
                }
            } else {
                // parseLong throws on a non-numeric id, so such a push enqueues no work.
                val data: Data = Data.Builder()
                    .putLong("NOTIFICATION_ID", java.lang.Long.parseLong(notifId))
                    .putString("NOTIFICATION_MESSAGE", remoteMessage.data["message"]?: "")
                    .build()
                val workRequest = OneTimeWorkRequest.Builder(SendStatWorker::class.java)
                    .addTag("TAG_GET_NOTIFICATION")
                    .setInputData(data)
                    .build()
                WorkManager.getInstance(this@CampusOnlineFirebaseMessagingService).enqueue(listOf(workRequest))
            }
        }
    }

    override fun onNewToken(token: String) {
        HtmlUtils.track("Firebase_CM", token)
        mDataStorageHelper.setDeviceToken("")
    }
}
