package adapter

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** The HTML as styled text. */
fun String.toSpanned(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** The HTML as styled text; null for null. */
fun fromHtml(html: String?): android.text.Spanned? = app.ui.adapter.HtmlUtils.fromHtml(html)

/** The text of the HTML without its tags, trimmed. */
fun String.stripHtml(): String = app.ui.adapter.HtmlUtils.cleanText(toSpanned().toString())
