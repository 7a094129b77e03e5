/*
 * Runs in the background for a push that carried a notification id. It fetches a list of
 * notifications and shows the one whose id matches. If none matches, it falls back to the plain
 * message text from the push.
 */
package com.ixletix.online.campus.service

import io.reactivex.Observable
import app.analytics.NotificationHelper
import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.NotificationsResponse
import app.messages.PopupNotificationsSource

class SendStatWorker(val mContext: Context, params: WorkerParameters) : Worker(mContext, params) {
    override fun doWork(): Result {
        var isLoadSuccessful = false
        // These keys match the ones written by the messaging service; a missing or mistyped value
        // gives -1 and an empty message.
        val notifId = inputData.keyValueMap["NOTIFICATION_ID"] as? Long ?: -1L
        val notifMessage = inputData.keyValueMap["NOTIFICATION_MESSAGE"] as? String ?: ""
        val mRestApiHelper = OnlineCampusApplication.getInstance().mRestApiHelper
        val response: NotificationsResponse? = try {
            // blockingFirst waits on this worker thread for the first emission, and any exception
            // becomes null so the message fallback still runs.
            Observable.create(PopupNotificationsSource<Any>(mRestApiHelper, 0, 20)).blockingFirst()
        } catch (e: Exception) {
            null
        }
        val notifications = response?.notifications
        if (notifications != null) {
            for (notification in notifications) {
                if (notification?.id == notifId) {
                    NotificationHelper.showNotification(mContext, notification, null)
                    isLoadSuccessful = true
                    break
                }
            }
        }

        if (!isLoadSuccessful && notifMessage.isNotBlank()) {
            NotificationHelper.showNotification(mContext, null, notifMessage)
        }

        // Success is returned whether or not anything was shown, so WorkManager never retries this
        // work.
        return Result.success()
    }
}
