/*
 * Serves as the base for screens that each own a view model of type VM: it forwards the
 * controller's lifecycle calls to that model and saves and restores the model's state through the
 * controller's bundle. When the view is bound, it subscribes to the model's intents, title
 * variable and navigate-up action, so the model can launch activities, retitle the toolbar and pop
 * the screen. The options menu, whose resource a subclass supplies, routes taps to home, offline
 * sync or the QR scanner. The scanner path checks camera and storage permissions, asks for them
 * through a dialog, and opens the camera once the camera grant arrives.
 */
package com.elrilix.whitelabel.controller.base

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.App
import com.elrilix.whitelabel.MainActivity
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.QRCameraController
import com.elrilix.whitelabel.controller.SupportController
import com.elrilix.whitelabel.controller.offline_sync.OfflineSyncController
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.toAndroidBundle
import com.elrilix.whitelabel.extensions.toJvmBundle
import com.elrilix.whitelabel.extensions.toViewModel
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.IntentMessage
import com.elrilix.whitelabel.viewmodel.QRCameraViewModel
import com.elrilix.whitelabel.viewmodel.SupportViewModel
import com.elrilix.whitelabel.viewmodel.ViewModel
import com.elrilix.whitelabel.viewmodel.offline_sync.OfflineSyncViewModel

import java.util.Locale

import kotlin.Unit

/**
 * Subclasses supply menuResId and may override usesAppbar, and each lifecycle hook below calls
 * super before it reaches the view model.
 */
abstract class BaseController<VM : ViewModel> : RefWatchingController {

    companion object {
        /**
         * Key under which the view model's state is nested in the controller's instance state,
         * written by onSaveInstanceState and read back by onRestoreInstanceState.
         */
        const val KEY_VIEW_MODEL_STATE = "BaseController.ViewModelState"
        /**
         * Ties the request made in setPermissions to the matching branch in
         * onRequestPermissionsResult.
         */
        const val REQUEST_CAMERA_PERMISSION = 152
    }

    val viewModel: VM

    constructor(bundle: Bundle) : this(null, bundle)
    /**
     * Stores the model's own bundle as the controller arguments, so the bundle-only constructor
     * can rebuild the model when the controller is recreated.
     */
    constructor(viewModel: VM) : this(viewModel, viewModel.bundle.toAndroidBundle())

    // Without a view model, it is rebuilt from the controller's arguments
    @Suppress("UNCHECKED_CAST")
    constructor(viewModel: VM?, bundle: Bundle) : super(bundle) {
        this.viewModel = viewModel ?: (bundle.toJvmBundle().toViewModel() as VM)
    }
    /**
     * When false, onAttach hides the app bar for this screen.
     */
    open val usesAppbar = true

    override fun onBindView(view: View) {
        super.onBindView(view)
        viewModel.onViewCreate()
        // If starting the activity throws, for example when nothing handles the intent, the
        // model's error title and message are shown instead.
        viewModel.intents
                .bindToLifecycle(this)
                .subscribe { message: IntentMessage ->
                    try {
                        startActivity(message.intent)
                    } catch (ex: Exception) {
                        showDialog(message.titleForError, message.messageForError, "OK")
                    }
                }

        viewModel.titleVariable.asObservable()
                .bindToLifecycle(this)
                .subscribe {
                    // Empty values are skipped, so onAttach's fallback to viewModel.title is not
                    // replaced by a blank title.
                    if (it.isNotEmpty()) {
                        setTitlePosition()
                        setTitle(it.uppercase(Locale.getDefault()))
                    }
                }
        // observeForever is not bound to a lifecycle, so onDestroyView must remove this observer,
        // or the model keeps calling into a controller whose view is gone.
        viewModel.navigateUpAction.observeForever(navigateUpObserver)
    }

    private fun setTitlePosition() {
        toolbar?.setTitleCentered(viewModel.isTitleCentered.value)
    }

    private fun setTitle(title: String) {
        // One bold span covers the whole title before it is set on the toolbar.
        val spannableText: Spannable = SpannableStringBuilder(title.uppercase(Locale.getDefault()))
        spannableText.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            title.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        toolbar?.title = spannableText
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        viewModel.onActivated()

        // Skips toolbar setup while the controller is being torn down.
        if (!isBeingDestroyed) {
            if (usesAppbar) appbar?.show() else appbar?.hide()
            setTitlePosition()
            // A non-empty title variable takes precedence over the model's static title.
            if (viewModel.titleVariable.value.isEmpty()) {
                setTitle(viewModel.title)
            } else {
                setTitle(viewModel.titleVariable.value)
            }
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        viewModel.onDeactivated()
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        viewModel.navigateUpAction.removeObserver(navigateUpObserver)
        viewModel.onViewDestroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(KEY_VIEW_MODEL_STATE, viewModel.saveState().toAndroidBundle())
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The !! relies on onSaveInstanceState having stored the bundle under
        // KEY_VIEW_MODEL_STATE; if that entry is missing, this throws.
        viewModel.restoreState(savedInstanceState.getBundle(KEY_VIEW_MODEL_STATE)!!.toJvmBundle())
    }

    override fun onChangeStarted(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeStarted(changeHandler, changeType)
        // Hides this controller's menu while it is leaving and shows it while it is entering.
        setOptionsMenuHidden(!changeType.isEnter)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(menuResId, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's navigation button opens the offline sync manager
            android.R.id.home -> launchOfflineSyncManager()
            R.id.home -> goHome()
            R.id.qr_code -> launchQRCode()
            else -> return super.onOptionsItemSelected(item)
        }
        // Each matched id reports the tap as handled, while other ids fall through to super.
        return true
    }

    private fun launchQRCode() {
        // Without both permissions an explanation dialog comes first, and the analytics event is
        // sent in either case.
        if (!checkPermissions()) {
            showAskQRPermissionsDialog()
        } else {
            openQrCamera()
        }

        (activity?.application as App?)?.analytics?.eventTapQRCodeScanner()
    }

    private fun showAskQRPermissionsDialog() {
        AlertDialog.Builder(activity!!).apply {
            setTitle(R.string.camera_dialog_title)
            setMessage(R.string.camera_dialog_message)
            setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.cancel()
                // The system request is made only after the user accepts, so Cancel leaves the
                // scanner closed.
                setPermissions()
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
        }.create().show()
    }

    fun launchSupport() {
        router.pushController(RouterTransaction.with(SupportController(SupportViewModel.create()))
                .pushChangeHandler(FadeChangeHandler())
                .popChangeHandler(FadeChangeHandler()))
    }

    fun goHome() {
        // Pops every controller above the root with a fade.
        router.popToRoot(FadeChangeHandler())

        (activity?.application as App?)?.analytics?.eventTapHome()
    }

    private fun launchOfflineSyncManager() {
        router.pushController(RouterTransaction.with(OfflineSyncController(OfflineSyncViewModel.create()))
                .pushChangeHandler(FadeChangeHandler())
                .popChangeHandler(FadeChangeHandler()))

        (activity?.application as App?)?.analytics?.eventTapSyncManager()
    }

    abstract val menuResId: Int

    /**
     * Reads from resources with !!, so it throws if accessed while the controller has no
     * resources.
     */
    val currentOrientation: Int
        get() = resources!!.configuration.orientation

    private val navigateUpObserver: Observer<Unit> by lazy {
        Observer {
            // The emitted Unit is ignored, and each navigate-up event pops the current controller.
            router?.let {
                router.popCurrentController()
            }
        }
    }

    override fun onCreateWithActivity() {
        super.onCreateWithActivity()
        // A menuResId of 0 marks a screen without a menu, so onCreateOptionsMenu is not asked to
        // inflate one.
        setHasOptionsMenu(menuResId != 0)
    }

    private fun checkPermissions(): Boolean {
        val writePermission = ContextCompat.checkSelfPermission(
            applicationContext!!,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val cameraPermission = ContextCompat.checkSelfPermission(
            applicationContext!!,
            Manifest.permission.CAMERA
        )
        // Both camera and write storage must be granted for the scanner to open directly.
        return cameraPermission == PackageManager.PERMISSION_GRANTED &&
                writePermission == PackageManager.PERMISSION_GRANTED
    }

    private fun setPermissions() {
        requestPermissions(
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            REQUEST_CAMERA_PERMISSION
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only the camera grant is checked here. For example, results [denied, granted] for
            // [WRITE_EXTERNAL_STORAGE, CAMERA] still open the scanner.
            for (i in permissions.indices) {
                val permission = permissions[i]
                val grantResult = grantResults[i]
                if (permission == Manifest.permission.CAMERA &&
                    grantResult == PackageManager.PERMISSION_GRANTED
                ) {
                    openQrCamera()
                }
            }
        }
    }

    private fun openQrCamera() {
        // Pushes the scanner with a horizontal slide only when hosted by MainActivity; otherwise
        // the call does nothing.
        if (activity != null && activity is MainActivity) {
            router.pushController(RouterTransaction.with(QRCameraController(QRCameraViewModel.create()))
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
        }
    }
}
