/*
 * On any broadcast it logs at error level and schedules ProjectXDJobService's job through
 * scheduleJob, doing nothing when no Context arrives.
 */
package com.braberen.projektxd.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class StartServiceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("StartServiceReceiver", "onReceive")
        if (context != null)
            ProjectXDJobService.scheduleJob(context)
    }
}
