package app.ui.adapter

import android.content.Context
import android.content.res.Configuration
import android.text.Spanned
import android.util.Log
import androidx.core.text.HtmlCompat

/**
 * Small helpers for text shown by the screens.
 */
object HtmlUtils {

    /** True on a large or extra-large screen. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /** The HTML as styled text; null for null. */
    @JvmStatic
    fun fromHtml(html: String?): Spanned? = html?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }

    @JvmStatic
    fun debugLog(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }
}
