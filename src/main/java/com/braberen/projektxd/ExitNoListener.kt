/*
 * Dialog button listener whose click handler deliberately performs no action.
 */
package com.braberen.projektxd

import android.content.DialogInterface

object ExitNoListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
