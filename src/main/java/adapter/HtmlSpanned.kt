package adapter

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** The HTML as styled text. */
fun String.toSpanned(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
