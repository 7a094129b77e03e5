package app.analytics

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import app.ui.adapter.HtmlUtils
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.activity.HomeActivity
import com.ixletix.online.campus.activity.PushNotificationActivity
import com.ixletix.online.campus.data.model.Notification
import com.ixletix.online.campus.utils.Utils

/**
 * Shows a push on the device: a site notification by its subject and text, or a plain message.
 * A tap opens PushNotificationActivity, which marks the site notification read and opens its target.
 */
object NotificationHelper {
    private const val CHANNEL_ID = "campus_notifications"

    fun showNotification(context: Context, notification: Notification?, message: String?) {
        val title = notification?.subject ?: context.getString(R.string.app_name)
        val text = notification?.smallMessage ?: HtmlUtils.fromHtml(notification?.text)?.toString()?.trim() ?: message ?: ""
        val id = notification?.id ?: 0L
        // The notification's own target, as the notifications tab opens it; else the app.
        val target = notification?.let { Utils.getNotificationIntent(context, it) } ?: Intent(context, HomeActivity::class.java)

        val open = Intent(context, PushNotificationActivity::class.java)
            .putExtra("EXTRA_NOTIFICATION_ID", id)
            .putExtra("EXTRA_COMPONENT", target.component)
            .putExtra("EXTRA_BUNDLE", target.extras ?: Bundle())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // One notification per site notification; plain messages each get their own.
        val notificationId = if (id > 0) id.toInt() else System.currentTimeMillis().toInt()
        val tap = PendingIntent.getActivity(context, notificationId, open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notifications_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val built = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setContentIntent(tap)
            .build()
        manager.notify(notificationId, built)
    }
}
