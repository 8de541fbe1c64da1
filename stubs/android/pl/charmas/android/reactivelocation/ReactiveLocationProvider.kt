// Stand-in for the unserved library pl.charmas.android:android-reactive-location: only the members this app calls, over Android's LocationManager and Geocoder with RxJava 1.
package pl.charmas.android.reactivelocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.location.LocationRequest
import rx.Emitter
import rx.Observable
import java.util.Locale

@SuppressLint("MissingPermission")
class ReactiveLocationProvider(private val context: Context) {

    private val locationManager: LocationManager
        get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Emits the newest last known location of the enabled providers, or completes empty when there is none. */
    val lastKnownLocation: Observable<Location>
        get() = Observable.fromCallable {
            val manager = locationManager
            manager.getProviders(true)
                .mapNotNull { provider -> manager.getLastKnownLocation(provider) }
                .maxByOrNull { it.time }
        }.filter { it != null }.map { it!! }

    /** Emits location updates of the enabled providers until unsubscribed. */
    fun getUpdatedLocation(locationRequest: LocationRequest): Observable<Location> =
        Observable.create({ emitter ->
            val manager = locationManager
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    emitter.onNext(location)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }
            // Only the priority, interval and smallest displacement of the request are used,
            // unlike the library, which hands the whole LocationRequest to the Play Services fused
            // provider. High accuracy asks GPS and network, and any other priority asks network
            // and passive, each only if the device lists that provider.
            val providers = if (locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY)
                listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            else
                listOf(LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
            try {
                providers.filter { manager.allProviders.contains(it) }.forEach { provider ->
                    manager.requestLocationUpdates(provider, locationRequest.interval,
                        locationRequest.smallestDisplacement, listener, Looper.getMainLooper())
                }
                emitter.setCancellation { manager.removeUpdates(listener) }
            } catch (e: Exception) {
                manager.removeUpdates(listener)
                emitter.onError(e)
            }
        }, Emitter.BackpressureMode.BUFFER)

    /** Emits the addresses Geocoder finds for the coordinates (may be empty). */
    fun getReverseGeocodeObservable(latitude: Double, longitude: Double, maxResults: Int): Observable<List<Address>> =
        Observable.fromCallable {
            Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, maxResults) ?: emptyList<Address>()
        }
}
