package app.ui.adapter

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.text.Spanned
import android.util.Log
import androidx.core.text.HtmlCompat
import com.ixletix.online.campus.OnlineCampusApplication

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

    /** Plain text left by fromHtml without the object placeholders of images, trimmed. */
    @JvmStatic
    fun cleanText(text: String): String = text.replace("\uFFFC", "").trim()

    /** True when the device has a network connection. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = OnlineCampusApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isOnline(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun isConnected(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun hasConnection(): Boolean = isNetworkAvailable()

    /** [fromHtml] under the name the content screens use. */
    @JvmStatic
    fun htmlToSpanned(html: String?): Spanned? = fromHtml(html)

    /** HTML as styled text (other names of fromHtml). */
    @JvmStatic
    fun toSpanned(html: String?): Spanned? = fromHtml(html)

    @JvmStatic
    fun log(tag: String, message: String?) = debugLog(tag, message)

    /** Gives a clickable view the theme's pressed-state foreground. */
    @JvmStatic
    fun setLinkStyle(view: android.view.View) {
        val attrs = view.context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        view.foreground = attrs.getDrawable(0)
        attrs.recycle()
    }
    fun isAvailable(): Boolean = isNetworkAvailable()
    /** Records a value worth seeing in the log, e.g. a new push token. */
    fun track(tag: String, value: String?) = debugLog(tag, value)

    /** Phones keep portrait; tablets turn freely. */
    @JvmStatic
    fun shouldLockPortrait(context: Context): Boolean = !isTablet(context)

    /**
     * The time from one moment to a later one (milliseconds) in its two largest units, e.g.
     * "2 days 3 hours" or "5 mins 10 secs"; "" when the later one is less than a second away.
     */
    @JvmStatic
    fun formatTimeDiff(from: Long, to: Long): String = formatLargestUnits((to - from) / 1000) { unit, count ->
        "$count ${listOf("day", "hour", "min", "sec")[unit]}" + if (count == 1L) "" else "s"
    }

    /**
     * A length of time in seconds in its largest unit and the next one when that is not zero, each
     * written by [unitText] (unit 0 days, 1 hours, 2 minutes, 3 seconds); "" under a second.
     */
    @JvmStatic
    fun formatLargestUnits(seconds: Long, unitText: (Int, Long) -> String): String {
        var rest = seconds
        val parts = ArrayList<String>()
        for ((unit, size) in listOf(86400L, 3600L, 60L, 1L).withIndex()) {
            val count = rest / size
            rest %= size
            if (count > 0) parts.add(unitText(unit, count))
            if (parts.size == 2 || (parts.size == 1 && count == 0L)) break
        }
        return parts.joinToString(" ")
    }

    /** Plain text of an HTML fragment (tags dropped, entities decoded). */
    fun toText(html: String): String = fromHtml(html)?.toString()?.trim() ?: ""

    /** A title as shown in toolbars: object placeholders dropped, trimmed. */
    fun formatTitle(title: String): String = cleanText(title)
}
