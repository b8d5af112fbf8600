package com.braberen.projektxd.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

class ProjectXDJobService : JobService() {

    // The job has no work yet: it ends at once, and nothing is left running or retried.
    override fun onStartJob(params: JobParameters?): Boolean {
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

    companion object {
        fun scheduleJob(context : Context) {
            val serviceName = ComponentName(context, ProjectXDJobService::class.java)
            // Job id 0 is fixed, so scheduling again replaces any pending job with the same id.
            val builder: JobInfo.Builder = JobInfo.Builder(0, serviceName)
            // Runs 1 to 3 seconds after scheduling. The deadline lets it run even if the unmetered
            // network constraint is still unmet.
            builder.setMinimumLatency((1 * 1000).toLong()) // wait at least
            builder.setOverrideDeadline((3 * 1000).toLong()) // maximum delay
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
            val jobScheduler: JobScheduler = context.getSystemService(JobScheduler::class.java)
            jobScheduler.schedule(builder.build())
        }
    }
}
