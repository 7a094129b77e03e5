package app.analytics

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runtime permissions the pickers need before they start.
 */
object PermissionHelper {

    enum class PermissionType { IMAGE, FILES }

    /**
     * True when every permission of [type] is granted; otherwise asks for the missing ones with
     * [requestCode] (the answer comes to the activity's onRequestPermissionsResult) and gives false.
     */
    fun checkPermissions(activity: Activity, type: PermissionType, requestCode: Int): Boolean {
        val missing = permissionsOf(type).filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
        return false
    }

    private fun permissionsOf(type: PermissionType): List<String> {
        val read = if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES"
        else Manifest.permission.READ_EXTERNAL_STORAGE
        return when (type) {
            PermissionType.IMAGE -> listOf(Manifest.permission.CAMERA, read)
            PermissionType.FILES -> listOf(read)
        }
    }

    /** What the calendar sync needs: reading the device calendars and adding events to them. */
    object CalendarPermissions {
        val PERMISSIONS = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    }

    enum class Permission(val id: String) { READ_CALENDAR(Manifest.permission.READ_CALENDAR) }

    fun isGranted(context: android.content.Context, permission: Permission): Boolean =
        ContextCompat.checkSelfPermission(context, permission.id) == PackageManager.PERMISSION_GRANTED
}
