package com.ixletix.online.campus.utils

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

    /** Called with a unit, link and its text; the course lists use it to learn that HTML was shown. */
    interface OnLinkClickedListener {
        fun exec(unitId: Long, url: String, buttonText: String)
    }

    /** Shows the HTML as styled text, trimmed. */
    @JvmStatic
    fun setSpannedTextToTextView(html: String?, textView: android.widget.TextView) {
        textView.text = app.ui.adapter.HtmlUtils.fromHtml(html)?.trim() ?: ""
    }

    /** Shows the HTML as styled text and makes the view visible. */
    @JvmStatic
    fun setContent(html: String, textView: android.widget.TextView) {
        setSpannedTextToTextView(html, textView)
        textView.visibility = android.view.View.VISIBLE
    }

    /**
     * Shows HTML whose links can be followed (relative links resolve against baseUrl), then tells
     * the listener that it is shown.
     */
    @JvmStatic
    fun showHtmlInView(context: android.content.Context, textView: android.widget.TextView, html: String?, baseUrl: String,
                       selectable: Boolean, listener: OnLinkClickedListener?) {
        val text = android.text.SpannableStringBuilder(app.ui.adapter.HtmlUtils.fromHtml(html)?.trim() ?: "")
        for (span in text.getSpans(0, text.length, android.text.style.URLSpan::class.java)) {
            if (baseUrl.isNotEmpty() && !span.url.contains("://")) {
                val start = text.getSpanStart(span)
                val end = text.getSpanEnd(span)
                text.removeSpan(span)
                text.setSpan(android.text.style.URLSpan(baseUrl + span.url.trimStart('/')), start, end, 0)
            }
        }
        textView.text = text
        textView.setTextIsSelectable(selectable)
        textView.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        listener?.exec(0, "", "")
    }
}
