package com.braberen.projektxd.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class KeyBoardUtil {
    companion object {
        // Closes the soft keyboard that the window of the given view shows.
        fun hideKeyBoard(context: Context, view: View) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
