/*
 * Builds AlertDialogs for an activity or context: a one-button notice, a two-button choice with
 * caller-supplied listeners, and a spinner-with-text progress dialog. Only the notice posts itself
 * to the UI thread. The progress dialog is returned unshown, so the caller controls when it
 * appears and is dismissed.
 */
package com.braberen.projektxd.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class DialogUtil {
    companion object {
        fun showAlertDialog(activity: AppCompatActivity, title: String, message: String) {

            // Posting to the UI thread lets this be called from a background thread, since dialogs
            // must be created and shown on the main thread.
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    var builder = AlertDialog.Builder(activity)
                    builder.setTitle(title);
                    builder.setMessage(message);
                    // A null listener still closes the dialog, because AlertDialog buttons dismiss
                    // it after any click.
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                }
            });

        }

        /**
         * No runOnUiThread here, so callers must already be on the UI thread; the dialog is shown
         * at once and each listener runs on its button's click.
         */
        fun showYesNoDialog(activity : AppCompatActivity, title : String, message : String, yesBtnTitel : String, noBtnTitel : String, yes : DialogInterface.OnClickListener, no : DialogInterface.OnClickListener)
        {
            var builder = AlertDialog.Builder(activity)
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(yesBtnTitel, yes);
            builder.setNegativeButton(noBtnTitel, no);
            builder.show();
        }

        /**
         * Returns the dialog without showing it; the caller calls show() and later dismiss().
         */
        fun setProgressDialog(context: Context, message: String): AlertDialog {
            // setPadding takes pixels, so this is 30 px whatever the screen density.
            val llPadding = 30
            val ll = LinearLayout(context)
            ll.orientation = LinearLayout.HORIZONTAL
            ll.setPadding(llPadding, llPadding, llPadding, llPadding)
            ll.gravity = Gravity.CENTER
            // This one params object is shared by the layout and the progress bar.
            var llParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            llParam.gravity = Gravity.CENTER
            ll.layoutParams = llParam

            val progressBar = ProgressBar(context)
            progressBar.isIndeterminate = true
            // Right padding only, leaving a 30 px gap between spinner and text.
            progressBar.setPadding(0, 0, llPadding, 0)
            progressBar.layoutParams = llParam

            // A fresh params object for the text, so the layout and spinner keep theirs.
            llParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            llParam.gravity = Gravity.CENTER
            val tvText = TextView(context)
            tvText.text = message
            // Fixed black text, independent of the theme.
            tvText.setTextColor(Color.parseColor("#000000"))
            tvText.textSize = 20.toFloat()
            tvText.layoutParams = llParam

            ll.addView(progressBar)
            ll.addView(tvText)

            val builder = AlertDialog.Builder(context)
            // Cancelable, so back or a touch outside can close the dialog even while work is
            // running.
            builder.setCancelable(true)
            builder.setView(ll)

            val dialog = builder.create()
            // The window's current attributes are copied and only width and height changed to
            // WRAP_CONTENT, so the dialog shrinks to its row instead of the default width.
            if (dialog.window != null) {
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                dialog.window?.attributes = layoutParams
            }
            return dialog
        }
    }
}
