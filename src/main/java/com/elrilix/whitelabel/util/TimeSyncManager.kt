/*
 * Estimates and stores how far the server clock is from the device clock, in milliseconds.
 * syncOffsetWithServer sends a server-time request on the IO scheduler and moves the result to the
 * main thread. A response with both times present updates the stored offset. getCurrentOffset
 * returns 0 until an offset is saved.
 */
package com.elrilix.whitelabel.util

import android.content.SharedPreferences
import android.util.Log

import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.network.POSTServerTimeBody
import com.elrilix.whitelabel.network.POSTServerTimeResponse

import java.util.Date

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError
import rx.schedulers.Schedulers

class TimeSyncManager(val sharedPrefs: SharedPreferences, val networkService: NetworkService? = null){
    private fun setCurrentOffset(offsetMilliSec: Long){
        Log.d("TODOS", "save server offset $offsetMilliSec")
        sharedPrefs.edit().putLong(KEY_DEVICE_TIME_OFFSET, offsetMilliSec).apply()
    }

    fun getCurrentOffset(): Long{
        return sharedPrefs.getLong(KEY_DEVICE_TIME_OFFSET, 0)
    }

    fun syncOffsetWithServer(): Observable<Boolean>{
        return if (networkService != null) {
            // A failed call becomes a response with null times, which maps to false and leaves the
            // saved offset unchanged.
            networkService.getServerTime(POSTServerTimeBody(ISO8601Date()))
                .onExceptionResumeNext(Observable.just(POSTServerTimeResponse(null, null)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onError {
                    Log.d("TODOS", "syncServerCall onError: $it")
                    Observable.just(POSTServerTimeResponse(null, null))
                }
                .map {
                    Log.d("TODOS", "syncServerCall result = $it")
                    val success = it.clientTime != null && it.serverTime != null
                    if (success) {
                        // The server time is compared with the midpoint of the client time and
                        // now. With client 1000, now 1200 and server 5000, the midpoint is 1100
                        // and the offset is 3900.
                        val offset = (it.serverTime!!.time) - (it.clientTime!!.time + Date().time)/2
                        setCurrentOffset(offset)
                    }
                    success
                }
        } else {
            // Without a network service, the sync emits false and stores nothing.
            Observable.just(false) }
    }

    companion object {
        private const val KEY_DEVICE_TIME_OFFSET = "Device.time.offset"
    }
}
