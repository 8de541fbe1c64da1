/*
 * Lets the user pick a place by tapping a Google map or typing an address, then saves a map
 * snapshot and hands the result to the target controller. Map clicks go through mapClickSubject to
 * an address lookup in the view model, while typed text is bound to the view model's
 * enteredAddress. The Done button starts a chain: a storage permission check, location permission
 * and network checks, then onCameraIdle, onMapReady, onMapLoaded and onSnapshotReady, which writes
 * a JPEG and calls parseAddressAndFinish. That method prefers typed text over the tapped result,
 * stores coordinates in shared preferences, notifies the LocationPickerListener and pops this
 * controller.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.LocationPickerViewModel
import com.elrilix.whitelabel.widget.CCSProgressView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding.widget.textChanges
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.PublishSubject
import rx.schedulers.Schedulers

/**
 * Implements the map callbacks itself, so one instance receives the camera idle, map ready, map
 * loaded and snapshot events of the save chain.
 */
class LocationPickerController : BaseController<LocationPickerViewModel>, GoogleMap.SnapshotReadyCallback, GoogleMap.OnCameraIdleListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    companion object {
        const val TAG = "LocationPickerView"
        /**
         * Request codes that onRequestPermissionsResult uses to tell a location request (5) from a
         * storage request (6).
         */
        const val REQUEST_PERMISSION_FINE_LOCATION = 5
        const val REQUEST_PERMISSION_STORAGE = 6
    }

    /**
     * The target controller must implement this, because parseAddressAndFinish casts
     * targetController with as, which throws if it does not. location is null when typed text is
     * used, and filepath is null when no snapshot was written.
     */
    interface LocationPickerListener {
        fun onLocationPicked(location: LatLng?, address: String?, filepath: String?)
    }

    override val layoutResId: Int
        get() = R.layout.controller_location_picker
    override val menuResId: Int
        get() = 0

    /**
     * Each emission is a map and a tapped point; in onBindView it replaces the marker and starts
     * an address lookup, and a newer emission cuts off the previous lookup.
     */
    internal val mapClickSubject = PublishSubject<Pair<GoogleMap, LatLng>>()

    /**
     * Only onCameraIdle acts on this, and it clears the flag first so later idle events do not
     * start another snapshot.
     */
    internal var screenShotNeeded: Boolean = false
    /**
     * Pin for the tapped point; replaced on each map click and removed once the typed text differs
     * from the tapped address.
     */
    internal var marker: Marker? = null
    /**
     * Map handed to onMapReady on the snapshot path; onMapLoaded takes the snapshot from it.
     */
    var snapshotMap: GoogleMap? = null
    lateinit var handler: Handler

    private fun log(message: String) {
        Log.d(TAG, message)
    }

    constructor(bundle: Bundle) : super(bundle) {
        // RETAIN_DETACH keeps the view, and so the MapView, alive while detached; the MapView is
        // only destroyed in onDestroyView.
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
    }

    constructor(viewModel: LocationPickerViewModel, target: Controller) : super(viewModel) {
        retainViewMode = Controller.RetainViewMode.RETAIN_DETACH
        // parseAddressAndFinish reports the picked location to this controller.
        targetController = target
    }

    override fun onBindView(view: View, viewState: Bundle?) {
        super.onBindView(view)
        log("onBindView")

        handler = Handler()
        // MapView needs onCreate with the saved state before getMapAsync is called in
        // setupMapWithPermission.
        view.findViewById<MapView>(R.id.mapView).onCreate(viewState)
        setupMapWithPermission(view)
        // Refills the field from the view model so a recreated view shows the stored address.
        view.findViewById<EditText>(R.id.editText).setText(viewModel.enteredAddress.value)

        view.findViewById<EditText>(R.id.editText).textChanges()
                .map(LocationPickerControllerOnBindViewClosure)
                .bindToLifecycle(this)
                .doOnNext {
                    // Typed text that differs from the tapped address means the pin no longer
                    // matches, so it is removed; retyping the exact tapped address keeps it.
                    if (it != viewModel.tappedAddress && marker != null) {
                        marker?.remove()
                        marker = null
                    }
                }
                .bindTo(viewModel.enteredAddress)

        view.findViewById<Button>(R.id.btnDone).setOnClickListener {
            log("controller onDone click")

            viewModel.startSave()

            // Typed text wins when it is non-empty and differs from the tapped address, and then
            // no coordinates are sent; e.g. typed "Main St" with tapped "Oak Ave" gives address
            // "Main St", location null. Otherwise the tapped address and its coordinates are used,
            // the same choice parseAddressAndFinish makes.
            val location: LatLng?
            val address: String?
            if (viewModel.enteredAddress.value != viewModel.tappedAddress && !viewModel.enteredAddress.value.isNullOrEmpty()) {
                location = null
                address = viewModel.enteredAddress.value
            } else {
                address = viewModel.tappedAddress
                location = viewModel.location
            }

            if (location == null && address == null) {
                showDialog("No Location Selected", "Please type or select a location before continuing.", "OK")
            } else {
                // The chain ends in parseAddressAndFinish, through onSnapshotReady or early when
                // location permission or network is missing.
                takeSnapshotWithPermissions()
            }
        }

        viewModel.showSaveCancelRetry.asObservable()
                .bindToLifecycle(this)
                .subscribe(LocationPickerControllerOnBindViewClosure4(this, view))

        viewModel.showMapCancelRetry.asObservable()
                .bindToLifecycle(this)
                .subscribe(LocationPickerControllerOnBindViewClosure5(this))

        // flatMap with takeUntil on the same subject unsubscribes a pending lookup when a newer
        // click arrives, so only the latest tap's address reaches the subscriber; lookups run on
        // the io scheduler and results arrive on the main thread.
        mapClickSubject.bindToLifecycle(this)
                .flatMap {
                    log("mapClickSubject triggered")
                    val loadingText = view.findViewById<TextView>(R.id.tvLoading)
                    loadingText.text = resources?.getString(R.string.finding_location)
                    loadingText.visible = true
                    val progressBar = view.findViewById<CCSProgressView>(R.id.progressBar)
                    progressBar.visible = true
                    val snapshotMap = it.first
                    val location: LatLng = it.second

                    // Removing first keeps at most one pin on the map.
                    marker?.remove()
                    marker = (snapshotMap.addMarker(MarkerOptions().position(location)))

                    viewModel.fetchAddressString(location)
                            .subscribeOn(Schedulers.io())
                            .takeUntil(mapClickSubject)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LocationPickerControllerOnBindViewClosure7(view))


        viewModel.allowMapCancelRetry = true

        // Connectivity is checked once at bind, and the view model is told right away when
        // offline.
        if (!verifyAvailableNetwork(activity!!)) {
            viewModel.noInternet()
        }
    }

    /**
     * Hides the retry prompt, then repeats map setup when no location exists yet, otherwise
     * restarts the save.
     */
    internal fun retrySaveClick(view: View) {
        viewModel.showSaveCancelRetry.value = false
        if (viewModel.location == null) {
            setupMapWithPermission(view)
        } else {
            viewModel.startSave()
        }
    }

    /**
     * Receives the written snapshot path or null. If neither an address nor a location is set it
     * shows the dialog and leaves this screen open.
     */
    internal fun parseAddressAndFinish(filename: String?) {
        log("controller parseAddressAndFinish filename: $filename")

        var address: String?
        val location: LatLng?
        if (viewModel.enteredAddress.value != viewModel.tappedAddress && !viewModel.enteredAddress.value.isNullOrEmpty()) {
            location = null
            address = viewModel.enteredAddress.value
        } else {
            address = viewModel.tappedAddress
            location = viewModel.location
        }

        if (address == null && location == null) {
            showDialog("No Location Selected", "Please type or select a location before continuing.", "OK")
            return
        }

        // Stores the chosen coordinates as floats; with typed text the location is null, so the
        // fixed fallback pair is written instead.
        activity!!.getSharedPreferences("pref_location", Context.MODE_PRIVATE).edit().apply {
            putFloat("def_lat", location?.latitude?.toFloat() ?: 41.8781F)
            putFloat("def_long", location?.longitude?.toFloat() ?: -87.6298F)
            apply()
        }

        // A null address here implies a non-null location, so the coordinates become the text;
        // e.g. location (1.5, 2.5) with no tapped address gives "1.5, 2.5".
        address = address ?: "${location?.latitude}, ${location?.longitude}"
        viewModel.stopAllTimers()

        (this.targetController as LocationPickerListener).onLocationPicked(location, address, filename)

        // Runs after the listener, so the target has the result before this controller leaves the
        // router.
        router.popController(this@LocationPickerController)
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        // Pan mode pans the window instead of resizing the map when the keyboard opens; on exit
        // the activity goes back to resize mode.
        if (changeType.isEnter) {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        super.onChangeStarted(changeHandler, changeType)
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // MapView only works when its host forwards lifecycle calls: saved state here, resume on
        // attach, pause on detach and destroy with the view.
        view.findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        view.findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        view.findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        view.findViewById<MapView>(R.id.mapView).onDestroy()
    }

    private fun setupMapWithPermission(view: View = getView()!!) {
        log("controller setupMapWithPermission")
        // Either fine or coarse permission is enough to set up the map.
        val permissionCheckFineLocation = ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
        val permissionCheckCoarseLocation = ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)

        if (permissionCheckFineLocation == PackageManager.PERMISSION_GRANTED || permissionCheckCoarseLocation == PackageManager.PERMISSION_GRANTED) {
            viewModel.onMapPreparing(1)
            view.findViewById<MapView>(R.id.mapView).getMapAsync(LocationPickerControllerSetupMapWithPermissionClosure(this))
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // When a rationale should be shown, a persistent Snackbar appears first and its OK
            // action sends the same request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Snackbar.make(view, "Could not access location", Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, { requestPermissions(permissions, REQUEST_PERMISSION_FINE_LOCATION) }).show()
            } else {
                requestPermissions(permissions, REQUEST_PERMISSION_FINE_LOCATION)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        log("controller onRequestPermissionsResult")

        if (requestCode == REQUEST_PERMISSION_FINE_LOCATION) {
            // For location, any single grant among the returned results is enough to retry setup;
            // an empty or all-denied result returns.
            if (grantResults.none { it == PackageManager.PERMISSION_GRANTED }) {
                return
            }

            setupMapWithPermission()
        } else if (requestCode == REQUEST_PERMISSION_STORAGE) {
            // Storage needs its one permission granted; an empty result, as from a cancelled
            // request, returns without saving.
            if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return
            }

            takeSnapshotWithPermissions()
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSnapshotReady(bitmap: Bitmap?) {
        log("controller onSnapshotReady")

        // A null bitmap returns here without reaching parseAddressAndFinish.
        if (bitmap == null) {
            return
        }

        val imageFileFolder = this.applicationContext!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // Locale.US keeps the yyyyMMdd_HHmmss digits in ASCII on any device locale, so names
        // follow JPEG_<date>_<time>.jpg.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        var imageFilePath: String? = imageFileFolder.toString() + '/' + "JPEG_" + timeStamp + ".jpg"
        val tmpImg = imageFilePath

        var os: OutputStream?
        try {
            os = FileOutputStream(tmpImg)

            // JPEG at quality 70 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os)
            os.flush()
            os.close()
        } catch (e: FileNotFoundException) {
            log("ImageCapture FileNotFoundException")
            log("ImageCapture" + e.message)
            // A failed write still finishes the picker, only with a null file path.
            imageFilePath = null
        } catch (e: IOException) {
            log("ImageCapture IOException")
            log("ImageCapture" + e.message)
            imageFilePath = null
        }

        parseAddressAndFinish(imageFilePath)
    }

    private fun takeSnapshotWithPermissions(view: View = getView()!!) {
        log("controller takeSnapshotWithPermissions")
        // With storage granted the chain moves to the camera step; below API M without the grant
        // nothing happens.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            centerCameraToMarkerAndZoom()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Snackbar.make(view, "Could not access storage", Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, { requestPermissions(permissions, REQUEST_PERMISSION_STORAGE) }).show()
            } else {
                requestPermissions(permissions, REQUEST_PERMISSION_STORAGE)
            }
        }
    }

    private fun centerCameraToMarkerAndZoom(view: View = getView()!!) {
        log("controller centerCameraToMarkerAndZoom")
        val permissionCheckFineLocation = ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
        val permissionCheckCoarseLocation = ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)

        // Without any location permission the snapshot is skipped and the picker finishes with no
        // file.
        if (permissionCheckFineLocation != PackageManager.PERMISSION_GRANTED && permissionCheckCoarseLocation != PackageManager.PERMISSION_GRANTED) {
            parseAddressAndFinish(null)
            return
        }

        if (!verifyAvailableNetwork(activity!!)) {
            // Clearing the flag keeps a later camera idle from starting a snapshot after the
            // picker has finished.
            screenShotNeeded = false
            parseAddressAndFinish(null)
            return
        }

        val loadingText = view.findViewById<TextView>(R.id.tvLoading)
        loadingText.text = resources?.getString(R.string.saving_snapshot)
        loadingText.visible = true
        val progressBar = view.findViewById<CCSProgressView>(R.id.progressBar)
        progressBar.visible = true

        viewModel.onMapPreparing(2)
        view.findViewById<MapView>(R.id.mapView).getMapAsync(LocationPickerControllerCenterCameraToMarkerAndZoomClosure(this, view))
    }

    override fun onCameraIdle() {
        log("controller onCameraIdle")
        // Does nothing unless screenShotNeeded is set.
        if (screenShotNeeded) {
            screenShotNeeded = false

            viewModel.onMapPreparing(3)
            // Asks for the map again with this as callback, which continues in onMapReady.
            view?.findViewById<MapView>(R.id.mapView)?.getMapAsync(this)
        }
    }

    override fun onMapReady(map: GoogleMap?) {
        log("controller onMapReady")
        viewModel.onMapReady(3)
        snapshotMap = map
        // Clearing both listeners stops further idle events and any earlier loaded callback from
        // repeating the chain.
        map?.setOnCameraIdleListener(null)

        snapshotMap?.setOnMapLoadedCallback(null)

        if (!verifyAvailableNetwork(activity!!)) {
            parseAddressAndFinish(null)
            return
        }

        viewModel.startLoading(3)
        // The snapshot waits until the map reports it has finished loading in onMapLoaded.
        snapshotMap?.setOnMapLoadedCallback(this)
    }

    override fun onMapLoaded() {
        log("controller onMapLoaded")
        viewModel.stopLoading(3)
        this.view?.findViewById<TextView>(R.id.tvLoading)?.visible = false
        this.view?.findViewById<CCSProgressView>(R.id.progressBar)?.visible = false
        // Cleared before the snapshot so a later load does not take a second one; snapshot
        // delivers the bitmap to onSnapshotReady.
        snapshotMap?.setOnMapLoadedCallback(null)
        snapshotMap?.snapshot(this)
        viewModel.mapLoaded()
    }

    private fun verifyAvailableNetwork(activity: Activity): Boolean {
        // A missing network or one that is not connected counts as offline.
        return (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected
                ?: false
    }
}
