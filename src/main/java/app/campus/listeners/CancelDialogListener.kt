package app.campus.listeners

import android.content.DialogInterface

/**
 * Cancels the dialog that was clicked
 */
object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Uses cancel rather than dismiss, so the dialog's cancel listener also runs.
        dialog.cancel()
    }
}
