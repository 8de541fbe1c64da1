/*
 * Runs a data fetch from JobScheduler and keeps the cycle going by scheduling the next job at the
 * end of each run. scheduleJob has to be called once from outside to start the cycle. Each run
 * then asks for another one 40 to 60 seconds later, only while the device is idle and on an
 * unmetered network.
 */
package com.elrilix.whitelabel.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.syncmanager.SyncManager
import javax.inject.Inject

class BackgroundSynchJob : JobService() {
    @Inject
    lateinit var syncManager: SyncManager

    init {
        // The background component may be null, in which case syncManager stays uninitialized;
        // that is why onStartJob checks isInitialized before using it.
        DaggerService.appComponentInBackground?.inject(this)
    }

    companion object {
        private const val MIN_PERIOD = 40  // seconds
        private const val MAX_PERIOD = 60  // seconds
        const val KEY_TAG = "BackgroundSynchJob"

        fun scheduleJob(context: Context) {
            Log.d(KEY_TAG, "scheduleJob")
            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val serviceComponent = ComponentName(context, BackgroundSynchJob::class.java)
            // The fixed job id of 0 means each call replaces any pending job of this class instead
            // of adding another.
            val builder = JobInfo.Builder(0, serviceComponent)
                .setMinimumLatency((MIN_PERIOD * 1000).toLong())
                .setOverrideDeadline((MAX_PERIOD * 1000).toLong())
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setRequiresDeviceIdle(true)
            jobScheduler.schedule(builder.build())
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d(KEY_TAG, "onStartJob syncManager.fetchData")
        if (this::syncManager.isInitialized) {
            syncManager.fetchData()
        }

        scheduleJob(applicationContext)
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Log.d(KEY_TAG, "onStopJob")
        return true
    }
}
