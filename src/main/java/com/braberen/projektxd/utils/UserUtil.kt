/*
 * Reads the signed-in user's name and id from this activity's private preferences and tells
 * whether that user is root.
 */
package com.braberen.projektxd.utils

import android.content.Context
import androidx.fragment.app.FragmentActivity

class UserUtil {
    companion object {
        private fun getCurrentUser(activity: FragmentActivity): String {
            val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
            with (sharedPref) {
                // A missing key yields an empty string, so callers never get null.
                return getString("username", "") ?: ""
            }
        }

        fun getCurrentUserUnid(activity: FragmentActivity): String{
            val sharedPref = activity.getPreferences(Context.MODE_PRIVATE)
            with (sharedPref) {
                return getString("userunid", "") ?: ""
            }
        }

        fun isRoot(activity: FragmentActivity): Boolean{
            return getCurrentUser(activity) == "root"
        }
    }
}
