package app.ui.adapter

import android.text.Spanned

/** The text as styled HTML; null stays null. */
fun String?.toSpanned(): Spanned? = HtmlUtils.fromHtml(this)

/** The HTML as styled text. */
fun String.fromHtml(): Spanned? = HtmlUtils.fromHtml(this)

/** The text without object-replacement marks, trimmed. */
fun String.toPlainText(): String = HtmlUtils.cleanText(this)
