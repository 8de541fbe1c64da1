/*
 * Starts the app: on creation it registers the app-wide dependency component, has it fill in the
 * sync manager and analytics fields, then runs the sync manager's start-up steps in a fixed order.
 * The start and stop methods turn background syncing on and off; it runs as a scheduled job plus a
 * periodic check service.
 */
package com.elrilix.whitelabel

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Intent
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.AppComponent
import com.elrilix.whitelabel.dagger.AppModule
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.service.BackgroundSynchJob
import com.elrilix.whitelabel.service.PeriodicBackgroundCheckService
import com.elrilix.whitelabel.syncmanager.SyncManager
import javax.inject.Inject

class App : Application() {
    @Inject
    lateinit var syncManager: SyncManager

    @Inject
    lateinit var analytics: Analytics

    override fun onCreate() {
        super.onCreate()
        // Registration must come first, because the component read on the next line is the one
        // built here.
        DaggerService.registerComponent(DaggerService.DAGGER_APP_SERVICE, AppComponent::class.java, AppModule(this))
        // Both lateinit fields stay unset until this injection, and touching them earlier throws.
        DaggerService.appComponent.inject(this)

        analytics.initAnalytics(this)
        syncManager.cleanCacheDir()
        syncManager.checkTime()
        syncManager.registerForUserTimeChanges()
        syncManager.manageDirtyUploads()
        syncManager.schedulePeriodicFetch()
    }

    fun startBackgroundSync() {
        BackgroundSynchJob.scheduleJob(this)
        startService(Intent(this, PeriodicBackgroundCheckService::class.java))
    }

    fun stopBackgroundSync() {
        (getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler).cancelAll()
        val check = Intent(this, PeriodicBackgroundCheckService::class.java)
        // FLAG_NO_CREATE returns null when no PendingIntent with this request code and intent
        // exists. The alarm is therefore cancelled only if one was set.
        PendingIntent.getService(this, 101, check, PendingIntent.FLAG_NO_CREATE)?.let {
            (getSystemService(ALARM_SERVICE) as AlarmManager).cancel(it)
        }
        stopService(check)
    }
}
