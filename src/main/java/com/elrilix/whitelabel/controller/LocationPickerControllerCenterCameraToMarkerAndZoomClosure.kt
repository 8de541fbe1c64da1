/*
 * Sets up a ready map as a fixed preview of the controller's marker, with the compass and
 * my-location controls turned off. If there is a marker, it moves the camera there at zoom 15 and
 * sets screenShotNeeded. If there is none, it hides the loading views and finishes with a null
 * address. In both cases it reports loading under key 2 and ends it once the map has fully loaded.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.TextView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.widget.CCSProgressView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

internal class LocationPickerControllerCenterCameraToMarkerAndZoomClosure(private val controller: LocationPickerController, private val view: View) : OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {
        controller.viewModel.onMapReady(2)
        map.apply {
            uiSettings.isCompassEnabled = false
            uiSettings.isMyLocationButtonEnabled = false
            isMyLocationEnabled = false
            // The controller is registered for camera-idle events before moveCamera, so it is
            // notified when the camera stops at the marker.
            setOnCameraIdleListener(controller)
        }
        val location = controller.marker?.position
        if (location == null) {
            // Nothing to center on: hide the loading state and finish without a snapshot
            view.findViewById<CCSProgressView>(R.id.progressBar).visible = false
            view.findViewById<TextView>(R.id.tvLoading).visible = false
            controller.screenShotNeeded = false
            // The idle listener is removed so that no later camera stop reaches the controller
            // once no snapshot is wanted.
            map.setOnCameraIdleListener(null)
            controller.parseAddressAndFinish(null)
        } else {
            controller.screenShotNeeded = true
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))
        }
        controller.viewModel.startLoading(2)
        map.setOnMapLoadedCallback { controller.viewModel.stopLoading(2) }
    }
}
