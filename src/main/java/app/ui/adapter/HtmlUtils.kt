package app.ui.adapter

import android.content.Context
import android.content.res.Configuration
import android.util.Log

/**
 * Small helpers for text shown by the screens.
 */
object HtmlUtils {

    /** True on a large or extra-large screen. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    @JvmStatic
    fun debugLog(tag: String, message: String?) {
        Log.d(tag, message ?: "")
    }
}
