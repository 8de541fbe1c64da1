/*
 * Detects whether the device clock was changed by storing a pair of boot-relative time and wall
 * time and later comparing the gap between them. setCurrentPairActive records a baseline, and
 * wereChangesInSystemClock compares the current gap against it. The broadcast receiver, registered
 * through subscribeForTimeChange, deletes the baseline on any time, date or timezone change. After
 * that deletion, checks report a change until a new baseline is saved.
 */
package com.elrilix.whitelabel.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.SystemClock
import java.util.Date
import kotlin.math.abs

class TimeCheckManager(val sharedPrefs: SharedPreferences) {
    private lateinit var timeChangeReceiver: TimeChangeReceiver

    fun setCurrentPairActive() {
        sharedPrefs.edit().putString(KEY_DEVICE_TIME_PAIR, getCurrentPair().asString()).apply()
    }

    /**
     * Wall time minus elapsedRealtime stays roughly fixed unless the clock is set. Saved
     * 5000@1000000 gives 995000 and current 9000@1004500 gives 995500; the shift of 500 is under
     * 1000, so this returns false.
     */
    fun wereChangesInSystemClock(): Boolean {
        val currentPair = getCurrentPair()
        val savedPair = getSavedPair()
        // Without a saved pair the clock is treated as changed
        val savedDifference = savedPair.getDifference() ?: return true
        return abs(currentPair.getDifference()!! - savedDifference) >= ALLOWED_DIFFERENCE_MILLISECONDS
    }

    private fun getCurrentPair() = Pair(SystemClock.elapsedRealtime(), Date().time)
    private fun getSavedPair() = sharedPrefs.getString(KEY_DEVICE_TIME_PAIR, null).toTimePair()
    private fun Pair<Long?, Long?>.asString() = this.first.toString() + PAIR_SEPARATOR + this.second.toString()
    /**
     * Parses "first@PAIR@second". A null string or a missing separator yields null. A part that is
     * not a number becomes null, and getDifference then returns null.
     */
    private fun String?.toTimePair(): Pair<Long?, Long?>? {
        val sepIdx = (this?.indexOf(PAIR_SEPARATOR) ?: -1)
        return if (sepIdx > -1) {
            Pair(
                this!!.substring(0, sepIdx).toLongOrNull(),
                this!!.substring(sepIdx + PAIR_SEPARATOR.length).toLongOrNull()
            )

        } else null
    }

    private fun Pair<Long?, Long?>?.getDifference(): Long? {
        if (this?.first == null || this.second == null) return null
        return this.second!! - this.first!!
    }

    private fun clearSavedPair() {
        sharedPrefs.edit().remove(KEY_DEVICE_TIME_PAIR).apply()
    }

    fun subscribeForTimeChange(context: Context, callback: UserChangedTimeCallback? = null) {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_DATE_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        timeChangeReceiver = TimeChangeReceiver(callback)
        context.registerReceiver(timeChangeReceiver, filter)
    }

    fun unsubscribeFromTimeChange(context: Context) {
        // Any exception is ignored, including the one lateinit throws when no subscription was
        // made.
        try {context.unregisterReceiver(timeChangeReceiver) } catch (e: Exception) {}
    }

    interface UserChangedTimeCallback {
        fun onUserChangedTime()
    }

    private inner class TimeChangeReceiver(val callback: UserChangedTimeCallback?): BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Deleting the baseline makes the next wereChangesInSystemClock call return true, even
            // without a callback.
            clearSavedPair()
            callback?.onUserChangedTime()
        }
    }

    companion object {
        private const val KEY_DEVICE_TIME_PAIR = "Device.time.pair"
        private const val PAIR_SEPARATOR = "@PAIR@"
        val ALLOWED_DIFFERENCE_MILLISECONDS = 1000L
    }
}
