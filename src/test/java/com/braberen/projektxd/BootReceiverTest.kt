/*
 * Sends the boot broadcast, then checks the one job it schedules and that the job service starts
 * and stops without work. It runs on a plain Robolectric application, without the server and
 * database setup of AppTestBase.
 */
package com.braberen.projektxd

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.braberen.projektxd.service.ProjectXDJobService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    @Test
    fun bootSchedulesTheJobWhichEndsWithoutWork() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        // single fails unless the broadcast scheduled exactly one job.
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        // Job id 0, due after at least 1000 ms and at most 3000 ms, only on an unmetered network.
        @Suppress("DEPRECATION")
        assertEquals(listOf(0, 1000L, 3000L, JobInfo.NETWORK_TYPE_UNMETERED),
            listOf(job.id, job.minLatencyMillis, job.maxExecutionDelayMillis, job.networkType))
        assertEquals(ComponentName(app, ProjectXDJobService::class.java), job.service)
        assertEquals("android.permission.BIND_JOB_SERVICE", app.packageManager.getServiceInfo(job.service, 0).permission)

        val service = Robolectric.buildService(ProjectXDJobService::class.java).create().get()
        // false from onStartJob means the job is finished at once; false from onStopJob asks for
        // no retry.
        assertFalse(service.onStartJob(null))
        assertFalse(service.onStopJob(null))
    }
}
