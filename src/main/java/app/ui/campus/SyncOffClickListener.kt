/*
 * When the dialog button is clicked, resets the stored first-calendar-sync-done flag to false
 * through the calendar view model's storage helper.
 */
package app.ui.campus

import android.content.DialogInterface

/**
 * The OnClickListener for the toggle off action
 */
class SyncOffClickListener(private val owner: CalendarFragment) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val dataStorageHelper = owner.getViewModel().mDataStorageHelper
        dataStorageHelper.setFirstCalendarSyncDone(false)
    }
}
