/*
 * Pushes device locations into currentLocation. start first emits one last-known location, then
 * subscribes to high-accuracy updates every 5000 ms. Errors and null fixes are filtered out.
 */
package com.elrilix.whitelabel.util

import android.content.Context
import android.location.Location
import com.elrilix.whitelabel.extensions.bindTo
import com.google.android.gms.location.LocationRequest
import pl.charmas.android.reactivelocation.ReactiveLocationProvider
import rx.Subscription

class LocationService(context: Context){
    val currentLocation = Variable<Location?>(null)
    var subscription: Subscription? = null
    val locationProvider = ReactiveLocationProvider(context)

    fun start() {
        // Only the update subscription is kept and cancelled, so repeated start calls do not stack
        // update streams.
        subscription?.unsubscribe()
        locationProvider.lastKnownLocation
                .take(1)
                .onErrorReturn { null }
                .filter { it != null }.bindTo(currentLocation)

        val locationReq = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(5000)
        val secondSubscription = locationProvider.getUpdatedLocation(locationReq)
                .onErrorReturn { null }
                .filter { it != null }.bindTo(currentLocation)

        subscription = secondSubscription

    }

    fun stop() {
        subscription?.unsubscribe()
    }
}
