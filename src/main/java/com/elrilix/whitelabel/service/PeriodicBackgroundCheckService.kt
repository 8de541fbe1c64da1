/*
 * Polls for data through a chain of alarms. Each handled intent runs syncManager.fetchData on the
 * IntentService worker thread, then sets a wake-up alarm that starts this service again
 * DATA_SYNCH_PERIOD_CHECK seconds later. Nothing in this class starts the chain the first time.
 */
package com.elrilix.whitelabel.service

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.syncmanager.SyncManager
import java.util.Calendar
import javax.inject.Inject

class PeriodicBackgroundCheckService : IntentService("PeriodicBackgroundCheckService") {
    companion object {
        const val DATA_SYNCH_PERIOD_CHECK = 60
        const val KEY_TAG = "PeriodicBackgroundCheck"
    }

    init {
        DaggerService.appComponent.inject(this)
    }

    @Inject
    lateinit var syncManager: SyncManager

    override fun onHandleIntent(intent: Intent?) {
        Log.d(KEY_TAG, "onHandleIntent syncManager.fetchData")
        syncManager.fetchData()

        scheduleNextCheck()
    }


    private fun scheduleNextCheck() {
        Log.d(KEY_TAG, "scheduleNextCheck")
        scheduleNextCheck(DATA_SYNCH_PERIOD_CHECK)
    }

    private fun scheduleNextCheck(period: Int) {
        Log.d(KEY_TAG, "scheduleNextCheck period: " + period)
        val alarmIntent = Intent(applicationContext, PeriodicBackgroundCheckService::class.java)
        // Request code 101 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // service, so an older alarm cannot fire alongside the new one.
        val pi =
            PendingIntent.getService(
                applicationContext,
                101,
                alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        val calendar = Calendar.getInstance()
        // The alarm time is wall-clock time plus period, so 10:00:00 plus 60 gives 10:01:00. It is
        // set with RTC_WAKEUP, so the device wakes to deliver it.
        calendar.add(Calendar.SECOND, period)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager[AlarmManager.RTC_WAKEUP, calendar.timeInMillis] = pi
    }
}
