/*
 * Helpers for a calendar view and for turning model objects into JSON strings. The day-label
 * helpers read colors, backgrounds and typefaces from CalendarConfig and apply them to TextViews;
 * a configured value of 0 falls back to a color resource. The date helpers reset Calendars to
 * midnight, list the days between two dates and test ranges and months. The JSON builders check
 * required fields with requireNonNull, whose NullPointerException their catch blocks let through,
 * because they only turn JSONException into a logged null. sessionToJson nests the objects built
 * by deviceToJson and appVersionToJson, and generateUuidV5 uses writeLong and readLong to move
 * between longs and 8-byte arrays.
 */
package calendar.util

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import app.calendar.view.CalendarConfig

import com.applandeo.materialcalendarview.R

import model.Device
import model.Issue
import model.Session

import formatting.DateFormatter

import versioning.ApplicationVersion

import logging.Logger

import keyvalue.KeyValue

import java.nio.ByteOrder
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.Date
import java.util.Objects
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Sets the text color, the typeface (if given) and the background resource of a day label.
 */
internal fun TextView.setDayColors(
    headerColor: Int,
    headerTypeface: Typeface?,
    dayLabelBackground: Int = R.drawable.background_transparent
) {
    // A null typeface leaves the label's current typeface in place; only the color and background
    // are always replaced.
    headerTypeface?.let { typeface = it }
    setTextColor(headerColor)
    setBackgroundResource(dayLabelBackground)
}

/**
 * Changes the receiver in place and returns it, so calls can be chained; the date fields stay as
 * they are, so 14:35:12.250 on a given day becomes 00:00:00.000 on that same day.
 */
internal fun Calendar.setMidnight() = apply {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

internal fun setDayLabelBackground(
    dayLabel: TextView,
    calendar: Calendar,
    calendarProperties: CalendarConfig
) {
    // The looked-up event day does not change the colors applied below
    if (calendarProperties.findDay(calendar) != null) {
        dayLabel.context
    }
    // An arrowPadding of 0 means no value is set, so the white resource color is used; any other
    // value is used directly as a color int.
    val color: Int = calendarProperties.arrowPadding.let {
        when (it) {
            0 -> calendarProperties.context.parseColor(android.R.color.white)
            else -> it
        }
    }
    // The background must be set before the color filter below, because dayLabel.background is
    // read after this call and is the drawable set here.
    dayLabel.setDayColors(
        headerColor = color,
        headerTypeface = null,
        dayLabelBackground = calendarProperties.selectorRes
    )

    // A disabledDayTextColor of 0 falls back to the defaultColor resource; the chosen color is
    // multiplied into the background drawable, which tints it.
    val labelBackgroundColor = calendarProperties.disabledDayTextColor
    when (labelBackgroundColor) {
        0 -> calendarProperties.context.parseColor(R.color.defaultColor)
        else -> labelBackgroundColor
    }.let { dayLabel.background.setColorFilter(it, PorterDuff.Mode.MULTIPLY) }

}

/**
 * Reads the 8 bytes from offset to offset+7, so offset + 8 must not exceed source.size. Masking
 * with 0xff stops a negative byte from sign-extending over the bits already shifted in. For bytes
 * 00 00 00 00 00 00 01 02, big-endian gives 0x0102; little-endian reads from offset+7 down, so the
 * last byte becomes the most significant.
 */
internal fun readLong(source: ByteArray, offset: Int, byteOrder: ByteOrder): Long {
    var result: Long = 0
    if (byteOrder == ByteOrder.BIG_ENDIAN) {
        for (i in offset until offset + 8) result = result shl 8 or (source[i].toLong() and 0xffL)
    } else {
        for (i in offset + 7 downTo offset) result = result shl 8 or (source[i].toLong() and 0xffL)
    }
    return result
}

/**
 * Returns the same value typed as non-null, so callers can rebind it. A null message becomes the
 * text "null".
 */
fun <T : Any> requireNonNull(obj: T?, message: Any?): T {
    if (obj == null) {
        throw NullPointerException(message.toString())
    }
    return obj
}

fun issueToJson(issue: Issue?): String? {
    try {
        // Shadows the nullable parameter with a non-null value for the rest of the block.
        val issue = requireNonNull(issue, "Issue == null")
        requireNonNull(issue.application, "Application == null")
        requireNonNull(issue.sessionId, "sessionId == null")

        val json = JSONObject()

        // putOpt skips a null value, so "uid" is absent when the issue has no uid.
        json.putOpt("uid", if (issue.uid == null) null else issue.uid.toString())
        json.put("title", issue.title)
        json.put("text", issue.text)
        json.put("session_id", issue.sessionId)

        // A JSONException while building the nested app object is logged and leaves app null, and
        // the outer object is still built. JSONObject.put with a null value removes the key, so
        // "app" is then absent.
        val app: JSONObject?
        app = try {
            val application = issue.application
            requireNonNull(application, "application == null")
            requireNonNull(application.key, "application.getKey()")

            JSONObject().apply {
                put("key", application.key)
            }
        } catch (e: JSONException) {
            Logger.logException(e)
            null
        }


        json.put("app", app)
        // putOpt leaves out "type" and "raw" when they are null instead of failing.
        json.putOpt("type", issue.type)
        json.putOpt("raw", issue.raw)

        return json.toString()
    } catch (e: JSONException) {
        Logger.logException(e)
        return null
    }
}

fun sessionToJson(session: Session): String? {
    // Runs before the try, so an exception from formatting is not handled by the JSONException
    // catch below.
    val sessionTimeStringValue = DateFormatter.instance().format(session.time)

    try {
        requireNonNull(session.device, "session.getDevice() == null")
        requireNonNull(session.applicationVersion, "session.getApplicationVersion() == null")
        requireNonNull(session.batteryLevel, "session.getBatteryLevel() == null")
        requireNonNull(session.freeRam, "session.getFreeRam() == null")
        requireNonNull(session.time, "session.getTime() == null")
        requireNonNull(session.osVersion, "session.getOsVersion() == null")
        requireNonNull(session.language, "session.getLanguage() == null")
        requireNonNull(session.timezone, "session.getTimezone() == null")
        requireNonNull(session.totalRam, "session.getTotalRam() == null")
        requireNonNull(session.ramUsed, "session.getRamUsed() == null")
        requireNonNull(session.orientation, "session.getOrientation() == null")
        requireNonNull(session.sdkType, "session.getSdkType() == null")
        requireNonNull(session.sessionIdentifier, "session.getSessionIdentifier() == null")

        return JSONObject().apply {
            // If deviceToJson or appVersionToJson returns null, put stores no "device" or
            // "app_version" key.
            put("device", deviceToJson(session.device))
            put("app_version", appVersionToJson(session.applicationVersion))
            put("battery_level", session.batteryLevel)
            put("ram_free", session.freeRam)
            put("time", sessionTimeStringValue)
            put("os_version", session.osVersion)
            put("language", session.language)
            put("timezone", session.timezone)
            put("ram_total", session.totalRam)
            put("ram_used", session.ramUsed)
            put("orientation", session.orientation)
            put("sdk_type", session.sdkType)
            put("session_uid", session.sessionIdentifier)

        }.toString()
    } catch (e: JSONException) {
        Logger.logException(e)
        return null
    }


}

/**
 * The value is written with put, so a null keyValue.value leaves "value" out of the result while
 * "key" is required.
 */
fun keyValueToJson(applicationKey: String?, deviceId: String?, keyValue: KeyValue?): String? {
    try {
        requireNonNull(applicationKey, "applicationKey == null")
        requireNonNull(deviceId, "deviceId == null")
        val keyValue = requireNonNull(keyValue, "key == null")
        requireNonNull(keyValue.key, "key == null")

        return JSONObject().apply {
            put("app_key", applicationKey)
            put("device_id", deviceId)
            put("key", keyValue.key)
            put("value", keyValue.value)
        }.toString()
    } catch (e: JSONException) {
        Logger.logException(e)
        return null
    }

}

/**
 * Returns a JSONObject rather than a string so that sessionToJson can nest it directly.
 */
fun deviceToJson(device: Device?): JSONObject? {
    try {
        val device = requireNonNull(device, "device == null")
        requireNonNull(device.udid, "device.getUdid() == null")
        requireNonNull(device.name, "device.getName() == null")
        requireNonNull(device.deviceType, "device.getDeviceType() == null")

        return JSONObject().apply {
            put("udid", device.udid)
            put("name", device.name)
            put("device_type", device.deviceType)

        }
    } catch (e: JSONException) {
        Logger.logException(e)
        return null
    }
}

fun appVersionToJson(applicationVersion: ApplicationVersion?): JSONObject? {
    try {
        val applicationVersion = requireNonNull(applicationVersion, "applicationVersion == null")
        requireNonNull(applicationVersion.application, "applicationVersion.getApplication() == null")
        requireNonNull(applicationVersion.versionName, "applicationVersion.getVersionName() == null")
        requireNonNull(applicationVersion.versionCode, "applicationVersion.getVersionCode() == null")

        // Same pattern as in issueToJson: a failure building the app sub-object is logged and
        // "app" is left out, while version and build are still written.
        val app: JSONObject?
        app = try {
            val application = applicationVersion.application

            requireNonNull(application, "application == null")
            requireNonNull(application.key, "application.getKey() == null")

            JSONObject().apply {
                put("key", application.key)
            }
        } catch (e: JSONException) {
            Logger.logException(e)
            null
        }


        return JSONObject().apply {
            put("app", app)
            put("version", applicationVersion.versionName)
            put("build", applicationVersion.versionCode)
        }

    } catch (e: JSONException) {
        Logger.logException(e)
        return null
    }
}

/**
 * Inverse of readLong. Each step stores the lowest byte and then shifts right by 8, so the eight
 * steps cover all 64 bits. For v = 1, big-endian fills from index 7 down and gives 00 00 00 00 00
 * 00 00 01; little-endian gives 01 followed by seven zeros.
 */
internal fun writeLong(v: Long, byteOrder: ByteOrder): ByteArray {
    var v0 = v
    val writeBuffer = ByteArray(8)
    if (byteOrder == ByteOrder.BIG_ENDIAN) {
        for (i in 7 downTo 0) {
            writeBuffer[i] = (v0 and 0xFFL).toByte()
            v0 = v0 shr 8
        }
    } else {
        for (i in 0..7) {
            writeBuffer[i] = (v0 and 0xFFL).toByte()
            v0 = v0 shr 8
        }
    }

    return writeBuffer
}

/**
 * The hashed name is a fresh random UUID string, so each call returns a different UUID even for
 * the same namespace. The namespace bytes go into SHA-1 before the name, following the name-based
 * UUID layout.
 */
internal fun generateUuidV5(namespace: UUID?): UUID {
    val name = UUID.randomUUID().toString().toByteArray(Charset.forName("UTF-8"))
    Objects.requireNonNull<ByteArray>(name, "name == null")

    val hash: ByteArray

    try {
        val messageDigest = MessageDigest.getInstance("SHA-1")

        if (namespace == null) {

            // A null namespace is hashed as 16 zero bytes, so the digest input has the same length
            // as with a namespace.
            messageDigest.update(ByteArray(16))
        } else {

            // Binary representation of namespace's bits, if any
            messageDigest.update(writeLong(namespace.mostSignificantBits, ByteOrder.BIG_ENDIAN))
            messageDigest.update(writeLong(namespace.leastSignificantBits, ByteOrder.BIG_ENDIAN))
        }

        // digest(name) adds the name and finishes the hash. Only the first 16 of the 20 SHA-1
        // bytes are read below, as two big-endian longs.
        hash = messageDigest.digest(name)

        // UUID version 5 with the IETF variant bits
        return UUID(
                readLong(hash, 0, ByteOrder.BIG_ENDIAN) and 0xF000L.inv() or (5L shl 12),
                readLong(hash, 8, ByteOrder.BIG_ENDIAN) and 0x3FFFFFFFFFFFFFFFL or Long.MIN_VALUE
        )


    } catch (e: NoSuchAlgorithmException) {

        // Every Java platform must provide SHA-1, so this path is treated as unreachable and is
        // not reported as a recoverable error.
        throw AssertionError(e)
    }

}

/**
 * Appends the short class name, '{' and the identity hash in hex. No closing brace is written.
 */
internal fun appendObjectInfo(o: Any?, sb: StringBuilder) {
    if (o == null) {
        sb.append("null")
    } else {
        var name = o.javaClass.simpleName
        // Anonymous classes have an empty simpleName, so the binary name after its last dot is
        // used instead, for example "Outer$1" from "pkg.Outer$1".
        if (name.isEmpty()) {
            name = o.javaClass.name
            val idx = name.lastIndexOf('.')
            if (idx > 0) {
                name = name.substring(idx + 1)
            }
        }
        sb.append(name)
        sb.append('{')
        sb.append(Integer.toHexString(System.identityHashCode(o)))
    }
}

/**
 * Zero is accepted. A negative value throws IllegalArgumentException with no message.
 */
internal fun requireNonNegative(value: Int): Int {
    if (value < 0) {
        throw IllegalArgumentException()
    }
    return value
}

/**
 * Behaves exactly like requireNonNull above.
 */
internal fun <T : Any> checkNotNull(`object`: T?, message: Any?): T {
    if (`object` == null) {
        throw NullPointerException(message.toString())
    }
    return `object`
}

/**
 * Returns PERMISSION_GRANTED, PERMISSION_DENIED, or -2 when the permission is granted
 * but its app op is not allowed.
 */
internal fun checkAppPermission(context: Context, permission: String): Int {
    val pid = android.os.Process.myPid()
    val uid = android.os.Process.myUid()
    var packageName: String? = context.packageName
    // The plain permission check comes first; a denied permission never reaches the app-op check.
    if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
        return PackageManager.PERMISSION_DENIED
    }
    // A permission with no matching app op counts as granted once the check above has passed.
    val op = AppOpsManager.permissionToOp(permission) ?: return PackageManager.PERMISSION_GRANTED
    // Falls back to the first package that shares this uid. A uid with no packages is reported as
    // denied.
    if (packageName == null) {
        val packages = context.packageManager.getPackagesForUid(uid)
        if (packages == null || packages.size <= 0) {
            return PackageManager.PERMISSION_DENIED
        }
        packageName = packages[0]
    }
    val appOpsService = context.getSystemService(AppOpsManager::class.java)
    // noteProxyOpNoThrow records the op for the package and returns a mode instead of throwing.
    // Any mode other than MODE_ALLOWED maps to -2.
    val mode = appOpsService.noteProxyOpNoThrow(op, packageName)
    return (if (mode == AppOpsManager.MODE_ALLOWED)
        PackageManager.PERMISSION_GRANTED
    else
        -2)
}



/**
 * The list is always in Monday-to-Sunday order, and setDayAbbreviations relies on these positions.
 */
internal fun View.getDayLabels() =
    listOf(
        findViewById<TextView>(R.id.mondayLabel),
        findViewById<TextView>(R.id.tuesdayLabel),
        findViewById<TextView>(R.id.wednesdayLabel),
        findViewById<TextView>(R.id.thursdayLabel),
        findViewById<TextView>(R.id.fridayLabel),
        findViewById<TextView>(R.id.saturdayLabel),
        findViewById<TextView>(R.id.sundayLabel)
    )

/**
 * toDays cuts off partial days, and the loop runs from 1 up to but not including daysBetween, so
 * both end dates are left out. For start at midnight on the 1st and end at midnight on the 5th,
 * the span is 4 days and the result holds the 2nd, 3rd and 4th. A span one hour short of 4 days
 * gives only the 2nd and 3rd, and an end before the start gives an empty list.
 */
internal fun getDatesBetween(start: Date, end: Date): List<Calendar> {
    val days: MutableList<Calendar> = mutableListOf()

    val calendarStart = Calendar.getInstance().also { it.time = start }
    val calendarEnd = Calendar.getInstance().also { it.time = end }
    val diffInMillis = calendarEnd.timeInMillis - calendarStart.timeInMillis

    val daysBetween = TimeUnit.MILLISECONDS.toDays(diffInMillis)

    for (i in 1L until daysBetween) {
        (calendarStart.clone() as Calendar).also {
            // The same object is added and then shifted, so the list holds the moved date, with
            // the start's time of day kept.
            days.add(it)
            it.add(Calendar.DATE, i.toInt())
        }
    }

    return days
}


/**
 * Falls back to the backtick-quoted column name when the plain one is not found.
 */
internal fun getColumnIndexOrQuoted(cursor: Cursor, columnName: String): Int {
    // getColumnIndex returns -1 for a missing column; if the backtick-quoted name is also missing,
    // getColumnIndexOrThrow throws IllegalArgumentException.
    return cursor.getColumnIndex(columnName).takeIf { it >= 0 }
        ?: cursor.getColumnIndexOrThrow("`$columnName`")
}

internal fun Calendar.getDatesRange(toCalendar: Calendar): List<Calendar> {
    // Puts the earlier calendar first, so the result is ascending whichever order the two
    // calendars are given in.
    return if (toCalendar.before(this))
        getDatesBetween(toCalendar.time, this.time)
    else
        getDatesBetween(this.time, toCalendar.time)
}

/**
 * Calendar.MONTH counts from 0, so the string array needs 12 entries in month order; month index 2
 * picks the third entry. Month and year are separated by two spaces.
 */
internal fun Calendar.getMonthAndYearDate(context: Context): String =
    context.resources.getStringArray(R.array.material_calendar_months_array)
        .let { monthsOfTheYear ->
            "%s  %s".format(monthsOfTheYear[this[Calendar.MONTH]], this[Calendar.YEAR])
        }

/**
 * Checks if the calendar day is between the minimum date and the maximum date.
 *
 * @return True if it is between, false otherwise. It also returns true if the minimum or
 *         maximum date is not set (is null)
 */

internal fun Calendar.isBetweenMinAndMax(calendarProperties: CalendarConfig): Boolean {
    return when {
        // A null bound makes its test false, so it never excludes a day. before and after are
        // strict, so a day equal to minDate or maxDate counts as in range.
        calendarProperties.minDate?.let { this.before(it) }
            ?: false -> false
        calendarProperties.maxDate?.let { this.after(it) } ?: false -> false
        else -> true
    }
}

/**
 * Returns true whenever selection is available; the comparisons with the decorators'
 * calendars do not change the result.
 */
internal fun Calendar.isEventDayWithLabelColor(calendarProperties: CalendarConfig) =
    if (calendarProperties.selectionAvailable) {
        calendarProperties.decorators.forEach { it.calendar == this }
        true
    } else {
        false
    }


/**
 * Compares the months of two dates, returns true if the second date's month is before
 * the first date's month
 */
internal fun isMonthBefore(firstCalendar: Calendar?, secondCalendar: Calendar?): Boolean {
    if (firstCalendar != null && secondCalendar != null) {

        // Works on clones, so neither argument is changed. Both are moved to midnight on the 1st,
        // so only year and month are compared: first on the 10th of one month and second on the
        // 28th of the month before gives true, while the same month gives false.
        return ((secondCalendar.clone() as Calendar)
            .apply {
                setMidnight()
                set(Calendar.DAY_OF_MONTH, 1)
            })
            .before(
                (firstCalendar.clone() as Calendar).apply {
                    setMidnight()
                    set(Calendar.DAY_OF_MONTH, 1)
                }
            )
    }
    // If either calendar is null, the result is false.
    return false
}

/**
 * An unknown resource id makes ContextCompat.getColor throw Resources.NotFoundException.
 */
internal fun Context.parseColor(@ColorRes colorResId: Int) = ContextCompat.getColor(this, colorResId)

/**
 * Sets abbreviations of week days in header
 *
 * @param textColor Header label color, not applied when it is 0
 */
internal fun View.setDayAbbreviations(textColor: Int, firstDayOfWeek: Int) {
    val abbreviations =
        context.resources.getStringArray(R.array.material_calendar_day_abbreviations_array)
    getDayLabels().forEachIndexed { index, label ->
        label.text = abbreviations[((((index - 1) + firstDayOfWeek) % 7))]
        if (textColor != 0) label.setTextColor(textColor)
    }
}

/**
 * Setup day cell for given calendar
 */
internal fun setupDayLabel(
    calendar: Calendar,
    dayLabel: TextView?,
    calendarProperties: CalendarConfig
) {
    // A null label is ignored.
    dayLabel ?: return

    val today = Calendar.getInstance()
    // The looked-up event day does not change the colors applied below
    if (calendarProperties.findDay(calendar) != null) {
        dayLabel.context
    }

    // A non-zero headerTextSize is used as the color int; 0 falls back to the currentMonthDayColor
    // resource.
    val headerColor = if (calendarProperties.headerTextSize != 0) calendarProperties.headerTextSize else calendarProperties.context.parseColor(R.color.currentMonthDayColor)

    // Uses the default transparent background, which clears any background left from an earlier
    // binding of this label.
    dayLabel.setDayColors(headerColor, null)

    // setMidnight changes today in place. Calendar.equals compares the exact time and the calendar
    // settings, so only a calendar at today's midnight with matching settings counts as today.
    if (calendar == today.setMidnight()) {
        calendarProperties.findDay(calendar)
        // Resets the background to transparent again and applies dayTypeface only when it is
        // non-null.
        dayLabel.setDayColors(
            headerColor = calendarProperties.resolveSelectionColor(),
            headerTypeface = calendarProperties.dayTypeface
        )
    }

    if (calendar.isEventDayWithLabelColor(calendarProperties)) {
        calendarProperties.decorators.forEach { it.calendar == calendar }
    }


    // Membership uses Calendar.equals, so a blocked day must match exactly. This step runs last,
    // so its colors override those set for today.
    if (calendar in calendarProperties.blockedDays) {
        dayLabel.setDayColors(
            headerColor = when (calendarProperties.headerHeight) {
                0 -> calendarProperties.context.parseColor(R.color.nextMonthDayColor)
                else -> calendarProperties.headerHeight
            },
            headerTypeface = null
        )
    }
}


/**
 * Returns min when below it and max when above it. If min > max, a value below min returns min.
 * NaN fails both tests and is returned unchanged.
 */
internal fun Float.clampFloat(minValue : Float, maxValue : Float) =
    when {
        this < minValue -> minValue
        this > maxValue -> maxValue
        else -> this

}

/**
 * Integer version of clampFloat: with min 5 and max 3, the value 4 returns 5 because the lower
 * bound is tested first.
 */
internal fun Int.clampInt(minValue : Int, maxValue : Int) =
    when {
        this < minValue -> minValue
        this > maxValue -> maxValue
        else -> this
    }
