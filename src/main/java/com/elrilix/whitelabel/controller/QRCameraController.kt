/*
 * Scans QR codes with the camera and sends the first decoded value in as a deep link, out to a
 * browser, or to an invalid-code dialog. Attaching builds a barcode detector and camera source and
 * ties the camera to the surface's lifecycle, and detaching releases the camera. Detections pass
 * through a one-shot flag and are then handled on the UI thread. The flag is re-armed on each
 * attach and by the invalid-code dialog's callback.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.base.BaseController
import com.elrilix.whitelabel.extensions.showAttentionDialog
import com.elrilix.whitelabel.util.BrowserUtil
import com.elrilix.whitelabel.util.DeepLinkValidator
import com.elrilix.whitelabel.viewmodel.QRCameraViewModel
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException

class QRCameraController : BaseController<QRCameraViewModel> {

    companion object {
        const val TAG = "QRCameraController"
    }

    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: QRCameraViewModel) : super(viewModel)

    override val layoutResId = R.layout.controller_qr_camera
    override val menuResId = R.menu.qr_scanner

    private lateinit var surfaceView: SurfaceView
    private lateinit var qrMessage: TextView
    private lateinit var deepLinkValidator: DeepLinkValidator
    /**
     * Rebuilt on every attach and released on detach; the surface callbacks start and stop it in
     * between.
     */
    private var cameraSource: CameraSource? = null
    private var root: View? = null
    // Set once a code is handled so further detections are ignored
    private var onBarcodeDetected = false

    fun log(message: String) {
        Log.d(TAG, message)
    }

    override fun onBindView(view: View) {
        surfaceView = view.findViewById(R.id.surfaceView)
        qrMessage = view.findViewById(R.id.qrMessage)
    }

    override fun onAttach(view: View) {
        log("onAttach")
        super.onAttach(view)
        initialiseDetectorsAndSources()
    }

    override fun onDetach(view: View) {
        log("onDetach")
        super.onDetach(view)
        cameraSource?.release()
    }

    /**
     * Needs onBindView to have set surfaceView first. Resetting the flag at the end lets a
     * reattached screen scan again.
     */
    private fun initialiseDetectorsAndSources() {
        log("initialiseDetectorsAndSources")
        val barcodeDetector = BarcodeDetector.Builder(activity!!)
                .setBarcodeFormats(0)
                .build()
        cameraSource = CameraSource.Builder(activity!!, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build()
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                log("surfaceCreated")
                // The camera can only start on a live surface, so it starts once the holder
                // reports the surface created. An IOException is logged rather than rethrown.
                try {
                    (cameraSource ?: throw TypeCastException()).start(surfaceView.holder)
                } catch (e: IOException) {
                    log("surfaceCreated $e")
                    e.printStackTrace()
                }

            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                log("surfaceChanged")
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                log("surfaceDestroyed")
                (cameraSource ?: throw TypeCastException()).stop()
            }
        })
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
                log("barcodeDetector release")
            }

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcode = detections.detectedItems
                onBarcodeReceived(barcode)
            }
        })
        onBarcodeDetected = false
    }

    private fun onBarcodeReceived(
            barcode: SparseArray<Barcode>) {
        // The flag is checked and set before posting, so frames that arrive before the posted
        // block runs are dropped. Only the first item of the first non-empty result is handled.
        if (barcode.size() != 0 && !onBarcodeDetected) {
            onBarcodeDetected = true
            log("on valid BarcodeReceived")
            // View.post runs the handling on the UI thread, which setting text, showing dialogs
            // and opening other screens need.
            qrMessage.post {
                qrMessage.removeCallbacks(null)
                qrMessage.text = barcode.valueAt(0).displayValue
                // Splitting on / and rejoining drops only leading slashes: '//a/b' splits to ['',
                // '', 'a', 'b'], and no separator is appended while the builder is still empty,
                // giving 'a/b'. Inner and trailing slashes survive.
                var finalCode = StringBuilder()
                barcode
                        .valueAt(0)
                        .displayValue
                        .split("/")
                        .run {
                            forEach {
                                log("on barcode received: $it")
                                if (finalCode.isNotEmpty()) {
                                    finalCode.append("/")
                                }
                                finalCode.append(it)
                            }
                        }
                log("final code: $finalCode")
                deepLinkValidator = DeepLinkValidator(activity!!, finalCode.toString())
                deepLinkValidator.logData()
                // Only when both validator checks pass is the code handed to MainActivity;
                // otherwise it is tried as a web URL.
                if (deepLinkValidator.isRightHost() && deepLinkValidator.isExternalForm()) {
                    log("final code: used DeepLinkValidator and it is right")
                    (activity as MainActivity).getDeepLinkData(finalCode.toString())
                } else {
                    openExternalSource(deepLinkValidator)
                }
            }
        }
    }

    private fun openExternalSource(deepLinkValidator: DeepLinkValidator) {
        log("openExternalSource")
        // Strings that fail the URL check go to the dialog instead. On the browser path the flag
        // stays set, so scanning resumes only after the next attach.
        if(URLUtil.isValidUrl(deepLinkValidator.url)) {
            BrowserUtil.openInBrowserIgnoreCurrentApp(activity!!, deepLinkValidator.url)
        } else {
            showInvalidCode()
        }
    }

    private fun showInvalidCode() {
        log("showInvalidCode")
        // The callback given to the dialog clears the flag, so the next detected code is handled.
        showAttentionDialog(R.string.invalid_qr, {onBarcodeDetected = false})

    }
}
