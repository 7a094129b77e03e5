/*
 * Shared dialog click listener that ignores every click it receives.
 */
package com.ixletix.online.campus.activity

import android.content.DialogInterface

object EmptyDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) { }
}
