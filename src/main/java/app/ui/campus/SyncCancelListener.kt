/*
 * Clears the first-sync-done flag in the fragment's storage helper when the dialog is cancelled.
 */
package app.ui.campus

import android.content.DialogInterface

class SyncCancelListener(private val fragment: CalendarFragment) : DialogInterface.OnCancelListener {

  override fun onCancel(dialog: DialogInterface?) {
    fragment.getViewModel().mDataStorageHelper.setFirstCalendarSyncDone(false)
  }
}
