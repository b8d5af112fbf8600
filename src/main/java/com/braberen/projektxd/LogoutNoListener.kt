/*
 * Dialog button listener with an empty click handler, so a click triggers nothing here.
 */
package com.braberen.projektxd

import android.content.DialogInterface

object LogoutNoListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
