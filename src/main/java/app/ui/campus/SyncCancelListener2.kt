package app.ui.campus

import android.content.DialogInterface
import androidx.appcompat.widget.SwitchCompat
import com.ixletix.online.campus.R as CampusR

/**
 * OnCancelListener to revert back toggle, if the dialog is cancelled
 */
class SyncCancelListener2(private val fragment: CalendarFragment) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        // requireView throws if the fragment has no view when the dialog is cancelled.
        val syncSwitch = fragment.requireView().findViewById<SwitchCompat>(CampusR.id.syncSwitch)
        // Cancelling leaves sync off, so the switch is turned back off.
        syncSwitch.isChecked = false
    }
}
