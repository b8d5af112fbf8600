/*
 * Dialog button listener that terminates the whole process with status zero when clicked.
 */
package com.braberen.projektxd

import android.content.DialogInterface

object ExitYesListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        System.exit(0)
    }
}
