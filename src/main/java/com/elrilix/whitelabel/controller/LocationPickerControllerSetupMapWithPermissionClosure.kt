/*
 * Sets up a ready map for picking a location, with the compass and my-location controls turned on.
 * It centers the camera at zoom 15 on the device's last known location, or on coordinates stored
 * in preferences when there is none. It pushes that starting point into mapClickSubject, then
 * forwards each later tap there as a map and position pair. Loading is reported under key 1 and
 * ends when the map has fully loaded.
 */
package com.elrilix.whitelabel.controller

import android.content.Context
import android.location.Criteria
import android.location.LocationManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

internal class LocationPickerControllerSetupMapWithPermissionClosure(private val controller: LocationPickerController) : OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {
        controller.viewModel.onMapReady(1)
        map.apply {
            uiSettings.isCompassEnabled = true
            uiSettings.isMyLocationButtonEnabled = true
            isMyLocationEnabled = true
        }
        val locationManager =
                controller.activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With enabledOnly set to false, getBestProvider may return a provider that is currently
        // disabled, so getLastKnownLocation can still return null.
        val provider = locationManager.getBestProvider(Criteria(), false)!!
        val location = locationManager.getLastKnownLocation(provider)
        val sharedPreferences =
                controller.activity!!.getSharedPreferences("pref_location", Context.MODE_PRIVATE)
        // Stored default coordinates are used when no last known location is available
        val defLat = sharedPreferences.getFloat("def_lat", 41.8781f)
        val defLong = sharedPreferences.getFloat("def_long", -87.6298f)
        // Example: with no last known fix and no def_lat saved, the latitude is the 41.8781
        // default.
        val lng = LatLng(if (location != null) location.latitude else defLat.toDouble(),
                if (location != null) location.longitude else defLong.toDouble())
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 15f))
        // The starting point is emitted once, so subscribers have a position before the user taps
        // anywhere.
        controller.mapClickSubject.onNext(Pair(map, lng))
        map.setOnMapClickListener { controller.mapClickSubject.onNext(Pair(map, it)) }

        controller.viewModel.startLoading(1)
        map.setOnMapLoadedCallback { controller.viewModel.stopLoading(1) }
    }
}
