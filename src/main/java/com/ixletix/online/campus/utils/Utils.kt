package com.ixletix.online.campus.utils

import android.content.Context
import android.content.Intent
import com.ixletix.online.campus.activity.ContentActivity
import com.ixletix.online.campus.data.model.Notification
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.ui.adapter.HtmlUtils
import com.getsmarter.onlinecampus.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formatting and HTML helpers shared by the screens.
 */
object Utils {

    /** Formats a time in milliseconds with a SimpleDateFormat pattern, in the device's time zone. */
    @JvmStatic
    fun formatTimestampWithPattern(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    /** A duration in seconds as its largest whole unit: "2 days", "3 hours", "5 minutes" (at least 1 minute). */
    @JvmStatic
    fun formatDuration(context: Context, seconds: Long): String {
        val res = context.resources
        return when {
            seconds >= 86400 -> (seconds / 86400).toInt().let { res.getQuantityString(R.plurals.duration_days, it, it) }
            seconds >= 3600 -> (seconds / 3600).toInt().let { res.getQuantityString(R.plurals.duration_hours, it, it) }
            else -> maxOf(1, (seconds / 60).toInt()).let { res.getQuantityString(R.plurals.duration_minutes, it, it) }
        }
    }

    /** Shows the HTML as styled text in the view, its links tappable. */
    @JvmStatic
    fun setSpannedTextToTextView(html: String, textView: TextView) {
        textView.text = HtmlUtils.fromHtml(html)?.trim()
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Opens the activity a notification is about (its customdata cmid); null when it names none. */
    @JvmStatic
    fun getNotificationIntent(context: Context, notification: Notification): Intent? {
        val data = notification.getCustomData() ?: return null
        val cmid = data.moduleId ?: return null
        return ContentActivity.createIntent(context, data.courseId, cmid, notification.contextUrlName ?: notification.shortSubject)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
