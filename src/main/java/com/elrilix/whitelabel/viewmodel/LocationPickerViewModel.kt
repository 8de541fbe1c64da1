/*
 * Times map loading, map preparation, address lookup and saving on a location picker, raises retry
 * flags when any of them runs past five seconds, and turns a tapped map position into an address
 * string. Each timed stage is a key in timerMap holding its start time: start methods add the key,
 * stop methods remove it, and a timer that fires later acts only if its key still holds the same
 * start time. Once a save starts, every other timer is cleared and new loading, preparing and
 * address timers are refused until mapLoaded removes the save key.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Context
import android.location.Address
import android.util.Log

import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.Variable
import com.google.android.gms.maps.model.LatLng

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import pl.charmas.android.reactivelocation.ReactiveLocationProvider

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LocationPickerViewModel(bundle: JvmBundle) : ViewModel(bundle) {

    companion object {
        const val TAG = "LocationPicker"

        const val TYPE_SAVE = "TYPE_SAVE"
        const val TYPE_LOADING = "TYPE_LOADING"
        const val TYPE_PREPARING = "TYPE_PREPARING"
        const val TYPE_ADDRESS = "TYPE_ADDRESS"
        /**
         * Seconds each timer waits before it may raise a retry flag.
         */
        const val WAIT_TIME = 5L

        fun create(): LocationPickerViewModel {
            return LocationPickerViewModel(JvmBundle())
        }
    }

    @Inject
    lateinit var syncManager: SyncManager

    override val title: String = "Pick Location"

    @Inject
    lateinit var context: Context

    var enteredAddress: Variable<String?> = Variable(null)
    var location: LatLng? = null
    var tappedAddress: String? = null

    /**
     * Maps a stage key to the millisecond time its timer was last started; a missing key means
     * that stage is not being timed.
     */
    private var timerMap = mutableMapOf<String, Long?>()
    /**
     * Cleared the first time the map retry flag is raised, so that flag is set at most once for
     * this instance, whether by a timeout or by noInternet.
     */
    var allowMapCancelRetry = true
    var showMapCancelRetry = Variable(false)
    var showSaveCancelRetry = Variable(false)

    init {
        DaggerService.appComponent.inject(this)
    }

    /**
     * Keys carry the position, e.g. position 2 gives "TYPE_LOADING2", so each position is timed
     * separately; nothing is started while a save timer is running.
     */
    fun startLoading(position: Int) {
        if (!hasTimer(TYPE_SAVE)) {
            startTimer(TYPE_LOADING + position)
        }
    }

    fun stopLoading(position: Int) {
        stopTimer(TYPE_LOADING + position)
    }

    private fun startAddress() {
        if (!hasTimer(TYPE_SAVE)) {
            startTimer(TYPE_ADDRESS)
        }
    }

    private fun stopAddress() {
        stopTimer(TYPE_ADDRESS)
    }

    fun onMapPreparing(position: Int) {
        if (!hasTimer(TYPE_SAVE)) {
            startTimer(TYPE_PREPARING + position)
        }
    }

    fun onMapReady(position: Int) {
        stopTimer(TYPE_PREPARING + position)
    }

    fun startSave() {
        // Clearing first means pending map and address timers find their keys gone and raise
        // nothing during the save.
        stopAllTimers()
        startTimer(TYPE_SAVE)
    }

    fun mapLoaded() {
        stopTimer(TYPE_SAVE)
    }

    private fun startTimer(type: String) {
        Log.d(TAG, "startTimer $type")
        val time = System.currentTimeMillis()

        // Restarting the same key overwrites its time, so an earlier pending timer for that key no
        // longer matches.
        timerMap[type] = time

        Observable.timer(WAIT_TIME, TimeUnit.SECONDS)
                .flatMap {
                    Observable.just(true)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d(TAG, "timer $type")
                    // Example: a save started at 1000 ms, stopped, then restarted at 3000 ms
                    // leaves 3000 in the map; when the first timer fires, 3000 != 1000, so only
                    // the second timer can raise the flag.
                    if (type == TYPE_SAVE) {
                        if (timerMap.containsKey(type) && timerMap[type] == time && !showSaveCancelRetry.value) {
                            Log.d(TAG, "showSaveCancelRetry = true")
                            showSaveCancelRetry.value = true
                        }
                    } else {
                        if (timerMap.containsKey(type) && timerMap[type] == time && showMapCancelRetry.value == false && allowMapCancelRetry) {
                            Log.d(TAG, "showMapCancelRetry = true is connected: ${syncManager.connected.value}")
                            // All non-save keys share this one flag, and clearing
                            // allowMapCancelRetry stops later timers and noInternet from raising
                            // it again.
                            allowMapCancelRetry = false
                            showMapCancelRetry.value = true
                        }
                    }

                })
    }

    private fun stopTimer(type: String) {
        Log.d(TAG, "stopTimer $type")
        timerMap.remove(type)
    }

    private fun hasTimer(name: String): Boolean {
        return timerMap.containsKey(name)
    }

    fun stopAllTimers() {
        Log.d(TAG, "stopAllTimers")
        timerMap.clear()
    }

    fun fetchAddressString(location: LatLng): Observable<String?> {
        this.location = location
        tappedAddress = null
        startAddress()
        // Asks for at most one geocoded result; the address timer started above is stopped in
        // doOnNext once a string or null arrives.
        return ReactiveLocationProvider(context)
                .getReverseGeocodeObservable(location.latitude, location.longitude, 1)
                .onErrorReturn {
                    // reverse geocoding failed, set address to coordinates
                    val fallbackAddress = Address(Locale.getDefault())
                    // On failure the coordinates become two address lines, so the joined result
                    // reads like "51.5, -0.12".
                    fallbackAddress.setAddressLine(0, location.latitude.toString())
                    fallbackAddress.setAddressLine(1, location.longitude.toString())
                    return@onErrorReturn mutableListOf(fallbackAddress)  //return a static address that will be used in the following map stage
                }
                .map {
                    var addressStr: String? = null

                    if (it != null) {
                        val address = it.firstOrNull()
                        if (address != null) {

                            val addressStringBuilder = StringBuilder()
                            // Android reports -1 here when the address has no lines, which makes
                            // the range empty and yields an empty string rather than null.
                            val addressSize = address.maxAddressLineIndex
                            for (index in 0..addressSize) {

                                if (index > 0) {
                                    addressStringBuilder.append(", ")
                                }
                                addressStringBuilder.append(address.getAddressLine(index))
                            }

                            addressStr = addressStringBuilder.toString()
                        }
                    }
                    // Null only when the geocoder returns a null or empty list.
                    addressStr
                }
                .doOnNext {
                    tappedAddress = it
                    stopAddress()
                }
    }

    fun noInternet() {
        // Same once-only guard as the timer path, so a lost connection and a timeout together
        // raise the flag just once.
        if (allowMapCancelRetry) {
            allowMapCancelRetry = false
            showMapCancelRetry.value = true
        }
    }
}
