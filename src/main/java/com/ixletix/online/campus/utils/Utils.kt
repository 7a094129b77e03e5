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
}
