package ui

import androidx.core.text.HtmlCompat

/** The HTML as styled text, for titles. */
fun String.toHtmlText(): CharSequence = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
