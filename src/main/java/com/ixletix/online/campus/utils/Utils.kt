package com.ixletix.online.campus.utils

import androidx.core.text.HtmlCompat
import android.text.format.DateUtils
import android.text.Spanned
import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.analytics.TokenUrlEmitter
import app.ui.adapter.HtmlUtils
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

    /** True when the text holds an HTML tag such as <p> or <br/>. */
    fun containsHtmlTags(text: String): Boolean = Regex("<[a-zA-Z/!][^>]*>").containsMatchIn(text)

    /** Shows HTML as styled text, trimmed. */
    fun setSpannedTextToTextView(html: String, textView: TextView) {
        textView.text = HtmlUtils.fromHtml(html)?.trim()
    }

    /**
     * Shows HTML whose links to the site's files get the session token; links are clickable when
     * [linksClickable].
     */
    fun setTextWithToken(context: Context, textView: TextView, html: String, token: String, linksClickable: Boolean) {
        val withToken = Regex("(href|src)=\"([^\"]*pluginfile\\.php[^\"]*)\"").replace(html) {
            "${it.groupValues[1]}=\"${addTokenToUrl(it.groupValues[2], token)}\""
        }
        setSpannedTextToTextView(withToken, textView)
        if (linksClickable) textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /** A file URL of the site as the web service serves it, with the session token. */
    fun addTokenToUrl(url: String, token: String): String =
        oa.b_2(TokenUrlEmitter<Any>(url, token)).blockingFirst()

    /** Shows HTML whose links to the site's files get the session token, with clickable links. */
    fun setHtmlWithToken(context: Context, textView: TextView, html: String, token: String) =
        setTextWithToken(context, textView, html, token, true)

    /** HTML as styled text; null gives empty text. */
    fun htmlToSpanned(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

    /** Text with its HTML entities decoded, e.g. "&lt;p&gt;" becomes "<p>". */
    fun unescapeHtml(text: String?): String = org.jsoup.parser.Parser.unescapeEntities(text ?: "", false)

    /** A time in milliseconds relative to now, e.g. "5 minutes ago" or "Yesterday". */
    fun formatRelativeTime(context: Context, millis: Long): CharSequence =
        DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
}
