/*
 * Turns the fragment's sync switch on when the positive button is pressed, which runs the switch's
 * listener if it was off.
 */
package app.ui.campus

import android.content.DialogInterface
import androidx.appcompat.widget.SwitchCompat
import com.ixletix.online.campus.R.id

class SyncPositiveListener(private val fragment: CalendarFragment) : DialogInterface.OnClickListener {

  override fun onClick(dialog: DialogInterface?, which: Int) {
    fragment.requireView().findViewById<SwitchCompat>(id.syncSwitch).isChecked = true
  }

}
