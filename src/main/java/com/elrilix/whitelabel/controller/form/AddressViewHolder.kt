/*
 * Shows a form row for picking a location and renders the chosen value. The row can be empty, or
 * hold a map snapshot with an image, an address, or both. bind wires the add and clear buttons to
 * the owning FormController: add opens a location picker screen and clear asks the controller to
 * remove the value. onAttach subscribes to the field's current value combined with the
 * controller's connected flag. Every emission redraws the row through onDataUpdate, which routes
 * to onEmptyValue or onMapSnapshot.
 */
package com.elrilix.whitelabel.controller.form

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import butterknife.bindView

import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.controller.LocationPickerController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.cancelRequest
import com.elrilix.whitelabel.extensions.setImageWithCenterCrop
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.MapSnapshot
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.viewmodel.LocationPickerViewModel
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.FormFieldViewModel

import kotlin.Pair

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class AddressViewHolder(view: View,
                        override var mainController: FormController) : FieldBackedViewHolder(view, mainController) {

    val content: View by bindView(R.id.containerValue)
    val textView: TextView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.textView)
    /**
     * The typeface is captured when the holder is built because makeTextItalic derives its italic
     * style from whatever typeface is current, so only this saved original can undo it.
     */
    private val defaultTextViewTypeface: Typeface = textView.typeface
    val btnAdd: Button by bindView(R.id.btnAdd)
    private val defaultBtnAddTypeface: Typeface = btnAdd.typeface
    val btnClear: View by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.btnClear)
    val mapSnapshot: ImageView by bindView(R.id.mapSnapshotView)
    val imgContainer: View by bindView(R.id.imgContainer)
    val progress: View by bindView(R.id.progressContainer)

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)

        btnAdd.setOnClickListener {
            mainController.viewModel.analytics.eventTapMobileFormAddLocation(mainController.viewModel.form.id.toString())
            // Both permission checks and the location-enabled check use the controller's activity,
            // which is asserted non-null when the button is tapped.
            val fineLocation = ActivityCompat.checkSelfPermission(mainController.activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
            val coarseLocation = ActivityCompat.checkSelfPermission(mainController.activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)
            // && binds tighter than ||, so the dialog appears when neither permission is granted
            // or location is off. With fine granted, coarse denied and location on, the picker
            // opens instead.
            if (fineLocation != PackageManager.PERMISSION_GRANTED && coarseLocation != PackageManager.PERMISSION_GRANTED || !mainController.isLocationEnabled()) {
                mainController.showDialog("Location Services are disabled:" , "Please turn on location services within settings on your device. ", "OK")
            } else {
                // The row's adapter position is stored on the controller before the picker is
                // pushed. The picker is handed that same controller instance.
                mainController.rowListener = adapterPosition
                mainController.router
                        .pushController(RouterTransaction.with(LocationPickerController(LocationPickerViewModel.create(), mainController))
                                .pushChangeHandler(HorizontalChangeHandler() as ControllerChangeHandler)
                                .popChangeHandler(HorizontalChangeHandler() as ControllerChangeHandler)
                        )
            }
        }
        btnAdd.setText(R.string.set_location)

        // ADDRESS fields use 15dp text and every other view type uses 23dp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,  when (viewModel.viewType) {
            FormFieldViewModel.ViewType.ADDRESS -> {
                15f
            }
            else -> {
                23f
            }
        })

        btnClear.setOnClickListener {
            mainController.viewModel.analytics.eventTapMobileFormRemoveLocation(mainController.viewModel.form.id.toString())
            // The field is flagged as required again before the controller is told to remove the
            // location, with this row's position set first as in the add path.
            markRequiredField(true)
            mainController.rowListener = adapterPosition
            mainController.onLocationRemoved()
        }
    }

    override fun makeTextItalic() {
        super.makeTextItalic()
        textView.setTypeface(textView.typeface, Typeface.ITALIC)
        btnAdd.setTypeface(btnAdd.typeface, Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()
        textView.setTypeface(defaultTextViewTypeface)
        btnAdd.setTypeface(defaultBtnAddTypeface)
    }

    override fun onAttach() {
        super.onAttach()
        // With no bound view model there is no currentValue to observe, so no subscription is
        // made.
        if (viewModel != null) {
            registerListener()
        }
    }

    private fun registerListener() {
        // combineLatest emits only once both the value and the connected flag have each produced
        // something. After that it emits whenever either one changes. Results are delivered on the
        // main thread because the handlers touch views.
        val subscription = Observable
                .combineLatest(
                        (viewModel as FieldBackedFormFieldViewModel).currentValue.asObservable(),
                        mainController.connected.asObservable(),
                        CombinePair<Any?, Boolean>()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { this.onDataUpdate(it) }


        subscription.addToComposite(compositeSubscription)
    }

    private fun onDataUpdate(it: Pair<Any?, Boolean>) {
        Log.d("TEST_ADDRESS", "AddressViewHolder onDataUpdate first: ${it.first}")
        Log.d("TEST_ADDRESS", "AddressViewHolder onDataUpdate second: ${it.second}")
        // The pair is used only for its connected flag. The value itself is read fresh from the
        // view model.
        viewModel ?: return
        if ((viewModel as FieldBackedFormFieldViewModel).currentValue.value == null) {
            onEmptyValue()
        } else {
            // Any non-null value that is not a MapSnapshot is drawn as empty.
            if ((viewModel as FieldBackedFormFieldViewModel).currentValue.value is MapSnapshot) {
                onMapSnapshot(it.second)
            } else {
                onEmptyValue()
            }
        }
    }

    private fun onEmptyValue() {
        Log.d("TEST_ADDRESS", "AddressViewHolder onEmptyValue")
        btnAdd.visible = true
        imgContainer.visible = false
        content.visible = false
        textView.text = ""
    }

    private fun onMapSnapshot(connected: Boolean) {
        Log.d("TEST_ADDRESS", "AddressViewHolder onMapSnapshot connected:$connected")
        val snapshot: MapSnapshot = (viewModel as FieldBackedFormFieldViewModel).currentValue.value as MapSnapshot
        Log.d("TEST_ADDRESS", "AddressViewHolder onMapSnapshot snapshot:${snapshot.toLoggedString()}")
        // content starts out visible only for a valid snapshot, but a valid address forces it
        // visible further down. The add button stays visible until the address is valid.
        content.visible = snapshot.isValid()
        btnAdd.visible = !snapshot.hasValidAddress()

        if (snapshot.hasValidImage()) {
            Log.d("TEST_ADDRESS", "AddressViewHolder onMapSnapshot hasValidImage")
            imgContainer.visible = true
            // The image has no server id yet while it is still uploading
            progress.visible = snapshot.image?.id == null && connected
            mapSnapshot.setImageWithCenterCrop((snapshot.image)!!, R.drawable.map_snapshot_picker_placeholder)
        } else {
            Log.d("TEST_ADDRESS", "AddressViewHolder onMapSnapshot hasInValidImage")
            imgContainer.visible = false
        }

        if (snapshot.hasValidAddress()) {
            Log.d("TEST_ADDRESS", "AddressViewHolder onMapSnapshot hasValidAddress")
            content.visible = true
        }

        // The displayed text comes from displayValue() rather than from the snapshot directly.
        Log.d("TEST_ADDRESS", "AddressViewHolder onMapSnapshot display value: ${(viewModel as FieldBackedFormFieldViewModel).displayValue()}")
        textView.text = (viewModel as FieldBackedFormFieldViewModel).displayValue()

    }

    override fun onDetach() {
        // Any pending image load into the snapshot view is cancelled before the base class
        // detaches.
        mapSnapshot.cancelRequest()
        super.onDetach()
    }

}
