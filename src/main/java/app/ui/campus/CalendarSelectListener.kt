package app.ui.campus

import android.content.DialogInterface
import app.campus.listeners.PreferenceHelper

/**
 * OnClickListener to save the new user selected calendar ID and re-sync calendar events
 */
class CalendarSelectListener(private val fragment: CalendarFragment, private val calendarIds: IntArray) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // which is the index of the tapped item, so calendarIds must hold the IDs in the same
        // order as the dialog items.
        val calendarId = calendarIds[which]
        PreferenceHelper.saveString(
            fragment.getViewModel().mDataStorageHelper,
            "SYNC_CALENDAR_ID",
            calendarId.toString()
        )
        // Re-sync only when the month's days are loaded; otherwise the new ID is only saved.
        val events = fragment.getViewModel().calendarDays.value?.data
        if (events != null) {
            fragment.getViewModel().syncEvents(events)
        }
    }

}
