package app.ui.adapter

import android.text.Spanned

/** The text as styled HTML; null stays null. */
fun String?.toSpanned(): Spanned? = HtmlUtils.fromHtml(this)
