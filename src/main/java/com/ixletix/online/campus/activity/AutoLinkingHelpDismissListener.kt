/*
 * Empty click handler that serves as the OK action of the auto-linking help dialog.
 */
package com.ixletix.online.campus.activity

import android.content.DialogInterface

object AutoLinkingHelpDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
