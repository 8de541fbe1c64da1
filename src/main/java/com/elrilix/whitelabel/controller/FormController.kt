/*
 * Shows one form as a scrolling list of rows in a Conductor controller, where each row's holder
 * and layout follow the field's view type. Picker results for media, files, signatures, sketches
 * and locations are sent to the form view model along with the row position held in rowListener.
 * Batch picks instead use a copy of that position that lasts until the last item arrives. Back and
 * the menu both run a required-field check, which either rewrites the router back stack to land on
 * the form list or report list, or leaves the form open and points to the first invalid field. It
 * also runs a file download behind the storage permission with a progress dialog, and saves scroll
 * position and rowListener across view and instance state.
 */
package com.elrilix.whitelabel.controller

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.draw.DrawController
import com.elrilix.whitelabel.controller.form.AddressViewHolder
import com.elrilix.whitelabel.controller.form.BottomButtonsViewHolder
import com.elrilix.whitelabel.controller.form.CurrencyViewHolder
import com.elrilix.whitelabel.controller.form.DividerViewHolder
import com.elrilix.whitelabel.controller.form.ExternalPickerViewHolder
import com.elrilix.whitelabel.controller.form.FieldBackedViewHolder
import com.elrilix.whitelabel.controller.form.FileAttachmentsViewHolder
import com.elrilix.whitelabel.controller.form.FormViewHolder
import com.elrilix.whitelabel.controller.form.HeaderViewHolder
import com.elrilix.whitelabel.controller.form.ImageReferenceViewHolder
import com.elrilix.whitelabel.controller.form.MultipleOptionsViewHolder
import com.elrilix.whitelabel.controller.form.NestedOptionsViewHolder
import com.elrilix.whitelabel.controller.form.NumberViewHolder
import com.elrilix.whitelabel.controller.form.OptionsViewHolder
import com.elrilix.whitelabel.controller.form.PhotosViewHolder
import com.elrilix.whitelabel.controller.form.QuestionGroupViewHolder
import com.elrilix.whitelabel.controller.form.RadioButtonViewHolder
import com.elrilix.whitelabel.controller.form.ReportTitleViewHolder
import com.elrilix.whitelabel.controller.form.SignatureViewHolder
import com.elrilix.whitelabel.controller.form.SketchViewHolder
import com.elrilix.whitelabel.controller.form.TextViewHolder
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.hideKeyboard
import com.elrilix.whitelabel.extensions.showCustomDialogWithIcon
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.FormListViewModel
import com.elrilix.whitelabel.viewmodel.FormViewModel
import com.elrilix.whitelabel.viewmodel.ReportListViewModel
import com.elrilix.whitelabel.viewmodel.form.FormFieldViewModel
import com.elrilix.whitelabel.viewmodel.form.HeaderFormFieldViewModel
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import java.util.Timer
import java.util.TimerTask
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The picker listener interfaces and the MediaPickingController base deliver their results through
 * the override callbacks below, each of which is routed by row position.
 */
class FormController : MediaPickingController<FormViewModel>, DrawController.DrawCompleteListener, LocationPickerController.LocationPickerListener {
    /**
     * filesRowListener and imagesRowListener are taken from rowListener at the first item of a
     * multi-item pick and cleared when isEnd arrives. Every item of one batch therefore goes to
     * the same row, because the batch callbacks never clear rowListener.
     */
    var filesRowListener: Int? = null
    var imagesRowListener: Int? = null
    private lateinit var recyclerAdapter: FormAdapter

    /**
     * Row position that the next single-result picker callback reports to. Those callbacks reset
     * it to null after use, and a null value makes them skip the view model call. It survives
     * instance state through KEY_ROW_LISTENER.
     */
    var rowListener: Int? = null

    /**
     * Scroll state is captured only on the first onSaveViewState after a restore and is then
     * reused by later saves; see viewSaveNeeded.
     */
    var savedLayoutManagerState: Parcelable? = null

    var savedVisibleRow: Int = 0

    /**
     * onDestroyView persists the value of this row when it is 0 or more, so -1 means no row is
     * focused.
     */
    var focusedRow: Int by FormControllerSpecialInlinedObservableClosure(-1, -1, this)

    /**
     * Both pools belong to the controller rather than to a row, so one instance lasts through
     * every row binding while the controller lives. Only the images pool gets size limits, in
     * onBindView.
     */
    val imagesRecycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
    val fileAttachmentsRecycledViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * Set to true by onRestoreViewState and to false by the first save that follows, so scroll
     * state is captured once for each restored view.
     */
    var viewSaveNeeded: Boolean = true

    /**
     * Fed from network connectivity in onBindView and starts as true until the first event
     * arrives.
     */
    val connected: Variable<Boolean> = Variable(true)

    override val layoutResId: Int
        get() = R.layout.controller_form

    override val menuResId: Int
        get() = R.menu.support_home

    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: FormViewModel) : super(viewModel)

    override fun onBindView(view: View) {
        super.onBindView(view)

        view.findViewById<AppCompatTextView>(R.id.tvName).text = viewModel.form.name

        // The user may be null, and it is passed through to the media and file-attachment row
        // holders.
        val user = viewModel.syncManager.accountManager.user

        recyclerAdapter = FormAdapter(viewModel, user)

        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Tells the RecyclerView that adapter changes never change its own size, so it can
            // skip relaying itself out when rows change.
            setHasFixedSize(true)

            layoutManager = LinearLayoutManager(activity)

            adapter = recyclerAdapter
        }

        // These calls cap how many spare holders of each view type the pool keeps: at most 2 for
        // type -1 and at most 10 for type 0.
        imagesRecycledViewPool.setMaxRecycledViews(-1, 2)

        imagesRecycledViewPool.setMaxRecycledViews(0, 10)

        hasPickedTooManyFiles.asObservable()
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe { hasPickedTooMany ->
                    if (hasPickedTooMany == true) {
                        showDialog("Max Files Attached", "A maximum number of files has been attached", "Ok")

                        // Resetting the flag lets the next overflow set it to true again and show
                        // a new dialog.
                        hasPickedTooManyFiles.value = false
                    }
                }

        // Any emission of the visible field list, such as after a header click, redraws every row.
        // Bursts that arrive while the main thread is busy are dropped.
        viewModel.fieldViewModels.asObservable()
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe { recyclerAdapter.notifyDataSetChanged() }

        // The closure turns each connectivity event into the value written into connected, so the
        // flag follows the device's network state while the view is bound.
        ReactiveNetwork.observeNetworkConnectivity(activity)
                .bindToLifecycle(this)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .flatMap(FormControllerOnBindViewClosure4)
                .bindTo(connected)

        // Shared by every emission of the executing stream for this binding, so a later false can
        // dismiss the dialog that an earlier true opened.
        var progressDialog: Dialog? = null

        viewModel.downloadCommand.executing
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe { executing ->
                    if (executing == true) {
                        // Skips the work when executing emits true again while the dialog is still
                        // up, so dialogs are not stacked.
                        if (progressDialog?.isShowing == true) {
                            return@subscribe
                        }

                        val contentView = LayoutInflater.from(activity).inflate(R.layout.animated_dialog, null)

                        // The dialog cannot be cancelled, so it stays until executing turns false.
                        progressDialog = AlertDialog.Builder(activity)
                                .setView(contentView)
                                .setTitle("Downloading File")
                                .setMessage("Please wait...")
                                .setCancelable(false)
                                .show()
                    } else if (!executing && progressDialog?.isShowing == true) {
                        progressDialog!!.dismiss()
                    }
                }

        // Every download failure shows the same generic message, whatever the cause.
        viewModel.downloadCommand.errors
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe { showErrorDialog("A problem occurred while downloading your file. Please try again.") }
    }

    /**
     * Asks for location permissions each time the view attaches on API 23 and up, using request
     * code 1. Its result reaches the else branch of onRequestPermissionsResult.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)

        /* *NOTE* getting location permission at the form controller level */
        if (Build.VERSION.SDK_INT >= 23) {
            val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            this.requestPermissions(permissions, 1)
        }
    }

    /**
     * Only the first result of the storage request is checked. A grant retries the download
     * through downloadWithPermission, which now finds the permission granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadWithPermission()
            } else {
                showErrorDialog("Could not download data")
            }
        } else {
            // Every other request code, including the location request from onAttach, goes to the
            // base class and then restarts the location service, whether or not the permission was
            // granted.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)

            viewModel.restartLocationService()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // The key exists only when rowListener was non-null at save time, so if it is absent
        // rowListener stays null.
        if (savedInstanceState.containsKey(KEY_ROW_LISTENER)) {
            rowListener = savedInstanceState.getInt(KEY_ROW_LISTENER)
        }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        // Saves the value of the row being edited before the view is destroyed, because its holder
        // is about to go away with the list.
        if (focusedRow >= 0) {
            Log.d("FormViewModel", "onDestroyView dataCallback.persistValue 2")
            viewModel.persistValue(focusedRow)
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Detaches the adapter, an inner class that references this controller, from the view
        // being discarded.
        recyclerView.adapter = null
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        // Only capture the scroll state once per restored view
        if (viewSaveNeeded) {
            viewSaveNeeded = false

            savedLayoutManagerState = layoutManager.onSaveInstanceState()
            // Returns -1 when no row is visible.
            savedVisibleRow = layoutManager.findFirstVisibleItemPosition()
        }

        // A pending picker row takes priority over the scroll position. For example, with
        // rowListener 5 and row 2 at the top, the value stored is 5.
        outState.putInt(KEY_VISIBLE_ROW, rowListener ?: savedVisibleRow)

        outState.putParcelable(KEY_LAYOUT_MANAGER_STATE, savedLayoutManagerState)

        super.onSaveViewState(view, outState)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)

        // The posted closure, given the saved bundle, runs from the RecyclerView's message queue
        // rather than during this call.
        view.findViewById<RecyclerView>(R.id.recyclerView)
                .post(FormControllerOnRestoreViewStateClosure(view, savedViewState))

        viewSaveNeeded = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // A Bundle int cannot hold null, so the key is only written for a real row, and
        // onRestoreInstanceState treats a missing key as null.
        if (rowListener != null) {
            outState.putInt(KEY_ROW_LISTENER, rowListener!!)
        }
    }

    /**
     * onSignatureComplete and onSketchComplete are single-shot: the result goes to rowListener's
     * row if there is one, and rowListener is cleared either way.
     */
    override fun onSignatureComplete(filename: String, name: String) {
        if (rowListener != null) {
            viewModel.onSignatureAdded(filename, name, rowListener!!)
        }

        rowListener = null
    }

    override fun onSketchComplete(filename: String, name: String) {
        if (rowListener != null) {
            viewModel.onSketchAdded(filename, name, rowListener!!)
        }

        rowListener = null
    }

    override fun onImagePicked(filename: String) {
        Log.d("MediaPicking", "onImagePicked with filename: " + filename)

        if (rowListener != null) {
            viewModel.onImageAdded(filename, rowListener!!)
        }

        rowListener = null
    }

    /**
     * For example, picking 3 images with rowListener 4 latches imagesRowListener to 4 on the first
     * call and adds all 3 to row 4. The third call has isEnd true and clears the latch, while
     * rowListener is left untouched.
     */
    override fun onImagePicked(filename: String, isEnd: Boolean) {
        Log.d(KEY_TAG, "onImagePicked with filename: $filename isEnd: $isEnd")

        if (imagesRowListener == null) {
            imagesRowListener = rowListener
        }

        if (imagesRowListener != null) {
            viewModel.onImageAdded(filename, imagesRowListener!!)
        }

        if (isEnd) {
            imagesRowListener = null
        }
    }

    /**
     * A single file is reported to rowListener's row, and rowListener is then cleared.
     */
    override fun onFilePicked(fileName: String, fileSize: Long, fileExtension: String, fileMimeType: String,
                              filePath: String) {
        if (rowListener != null) {
            viewModel.onFileAdded(fileName, fileSize, fileExtension, fileMimeType, filePath, rowListener!!)
        }

        rowListener = null
    }

    /**
     * Follows the same latch-and-clear pattern as the batch onImagePicked, using filesRowListener.
     */
    override fun onFilePicked(fileName: String, fileSize: Long, fileExtension: String, fileMimeType: String,
                              filePath: String, isEnd: Boolean) {
        if (filesRowListener == null) {
            filesRowListener = rowListener
        }

        if (filesRowListener != null) {
            viewModel.onFileAdded(fileName, fileSize, fileExtension, fileMimeType, filePath, filesRowListener!!)
        }

        if (isEnd) {
            filesRowListener = null
        }
    }

    override fun onLocationPicked(location: LatLng?, address: String?, filepath: String?) {
        Log.d("LocationPicking", "onLocationPicked with filename: " + filepath + " and address " + address)

        if (rowListener != null) {
            // The location, the address and the path may each be null and are passed on unchanged.
            viewModel.currentLocationValueSet(location, address, filepath, rowListener!!)
        }

        rowListener = null
    }

    /**
     * Public and not an override, so it runs only when other code calls it directly. It clears
     * rowListener like the picker callbacks do.
     */
    fun onLocationRemoved() {
        Log.d("LocationRemoving", "onLocationRemoved")

        if (rowListener != null) {
            viewModel.currentLocationRemoved(rowListener!!)
        }

        rowListener = null
    }

    fun isLocationEnabled(): Boolean {
        // check to see if location services are on
        var locationModeOn: Boolean = false

        var locationProviders: String? = null

        // From KitKat on, the location mode setting decides the result, and a missing setting
        // counts as off. Before KitKat, any non-empty list of allowed providers counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationModeOn = Settings.Secure.getInt(applicationContext?.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF
            } catch (error: Settings.SettingNotFoundException) {
                error.printStackTrace()

                locationModeOn = false
            }
        } else {
            locationProviders = Settings.Secure.getString(applicationContext?.contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            locationModeOn = !TextUtils.isEmpty(locationProviders)
        }

        return locationModeOn
    }

    /**
     * Takes an index into allFieldViewModels, which must be valid, and reports whether that field
     * is in the visible fieldViewModels list.
     */
    private fun isPresentOnVisibleFields(position: Int): Boolean {
        return viewModel.fieldViewModels.value.contains(viewModel.allFieldViewModels.value[position])
    }

    /**
     * Returns the visible-list index of the header row whose headerId matches, or -1 if no such
     * header is visible. The lambda parameter hides the viewModel property.
     */
    private fun findCollapsedHeaderPosition(headerId: Int): Int {
        viewModel.fieldViewModels.value.forEachIndexed { index, viewModel ->
            if (viewModel.isHeader && viewModel.data.headerId == headerId) {
                return index
            }
        }

        return -1
    }

    private fun scrollToPosition(position: Int) {
        // Waits 300 ms on a timer thread, then moves to the UI thread. The view may be gone by
        // then, so it is checked before scrolling.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread {
                    if (view != null && view!!.findViewById<RecyclerView>(R.id.recyclerView) != null) {
                        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        recyclerView.smoothScrollToPosition(position)
                    }
                }
            }
        }, 300)
    }

    /**
     * Always returns true, so the router never pops on its own. Leaving only happens through
     * closeController.
     */
    override fun handleBack(): Boolean {
        closeControllerWithFieldsChecking()

        /* *NOTE* handles pressing 'physical beck button' */
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The menu item reaches the base class only when the controller actually closed. Otherwise
        // false is returned.
        if (closeControllerWithFieldsChecking()) {
            return super.onOptionsItemSelected(item)
        }

        return false
    }

    /* *NOTE* returns true when view has been closed */
    fun closeControllerWithFieldsChecking(cyclicPreventionNeeded: Boolean = false): Boolean {
        // -1 means every field is valid. Any other value indexes allFieldViewModels, not the
        // visible list.
        val invalidFieldIndex: Int = viewModel.findFirstNotValidFieldIndex()

        val countOfFilledFields = viewModel.findCountOfFilledFields()

        // Read before finalEnsureReportTitle runs, so the branch below uses the title state from
        // before that call.
        val isReportTitleDefault = viewModel.isReportTitleDefault()

        Log.d(KEY_TAG, "closeControllerWithFieldsChecking invalidFieldIndex: $invalidFieldIndex" +
                " countOfFilledFields: $countOfFilledFields isReportTitleDefault: $isReportTitleDefault")

        viewModel.finalEnsureReportTitle(invalidFieldIndex, countOfFilledFields)

        // For example, a count of 0, or a count of 1 where the only filled field is the default
        // title, closes the form and goes to the form list.
        if ((countOfFilledFields == 1 && isReportTitleDefault) || countOfFilledFields == 0) {
            closeController(true)

            return true
        }

        // With no invalid field, closeController receives false and targets the report list,
        // because a zero count has already returned above.
        if (countOfFilledFields == 0 || invalidFieldIndex == -1) {
            closeController(countOfFilledFields == 0)

            return true
        }

        if (isPresentOnVisibleFields(invalidFieldIndex)) {
            showRequiredFieldsDialog()
            // The invalid field's visible index is looked up again because the two lists index
            // differently.
            scrollToPosition(viewModel.fieldViewModels.value.indexOf(viewModel.allFieldViewModels.value[invalidFieldIndex]))
        } else if (!cyclicPreventionNeeded) {
            // The invalid field is hidden, so the code looks for its header among the visible
            // rows.
            val headerPosition = findCollapsedHeaderPosition((viewModel.allFieldViewModels.value[invalidFieldIndex]).data.headerId)

            if (headerPosition != -1) {
                if (viewModel.fieldViewModels.value[headerPosition] !is HeaderFormFieldViewModel) {
                    showRequiredFieldsDialog()
                } else {
                    val headerViewModel = viewModel.fieldViewModels.value[headerPosition] as HeaderFormFieldViewModel

                    // Clicking the header changes the visible list. The check then runs once more
                    // with cyclicPreventionNeeded set to true, so the recursion goes at most one
                    // level deep.
                    headerViewModel.onHeaderClick()

                    /* *NOTE* Our 'ViewState' has changed so we recall this and run again */
                    return closeControllerWithFieldsChecking(true)
                }
            } else {
                showRequiredFieldsDialog()
            }
        } else {
            showRequiredFieldsDialog()
        }

        // Reached every time the form stays open, after a dialog has been shown.
        viewModel.closeScreen()

        return false
    }

    private fun closeController(goToFormListScreen: Boolean) {
        view?.hideKeyboard()

        // The back stack needs at least 2 entries, since the entry just below this controller is
        // removed.
        val backStack = router.backstack

        backStack.removeAt(backStack.size - 2)

        if (goToFormListScreen) {
            // Example: [A, B, Form] becomes [A, Form] after the removal, then [A, FormList, Form]
            // after this insert, and popping this controller leaves [A, FormList].
            backStack.add(backStack.size - 1,
                    RouterTransaction.with(FormListController(FormListViewModel.create(viewModel.report.externalProjectId)))
                            .pushChangeHandler(HorizontalChangeHandler())
                            .popChangeHandler(HorizontalChangeHandler()))
        } else {
            backStack.add(backStack.size - 1,
                    RouterTransaction.with(ReportListController(ReportListViewModel.create(viewModel.report.externalProjectId)))
                            .pushChangeHandler(HorizontalChangeHandler())
                            .popChangeHandler(HorizontalChangeHandler()))
        }

        // The edited list is applied with no change handler, so only the pop that follows is
        // animated.
        router.setBackstack(backStack, null)

        router.popController(this)

        viewModel.closeScreen()
    }

    private fun showRequiredFieldsDialog() {
        showCustomDialogWithIcon("All required fields must be filled out before saving.")
    }

    fun initiateFileDownload(fileId: Long?) {
        // Stored first so that the download command acts on this file id.
        viewModel.selectedFileId = fileId

        // The download is blocked only when the device is offline and no cached copy exists.
        // Either one alone lets it go ahead.
        if (!viewModel.hasInternetConnection() && !viewModel.hasCashedFile) {
            showDialog("Download failed", "The Internet connection appears to be offline")
            return
        }

        downloadWithPermission()
    }

    private fun downloadWithPermission() {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            viewModel.downloadCommand.execute(Unit)
        } else {
            val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

            // The first request asks directly. Once the system wants a rationale, an indefinite
            // snackbar asks again when the user taps OK, and the result comes back through
            // onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(permissions, REQUEST_PERMISSION_WRITE_EXTERNAL)
            } else {
                Snackbar.make(view!!, "Unable to download file", Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, { requestPermissions(permissions, REQUEST_PERMISSION_WRITE_EXTERNAL) })
                        .show()
            }
        }
    }

    /**
     * An inner class, so holders can receive the controller as this@FormController. View types are
     * the ints from ViewType.getTypeIndex, decoded here with fromTypeIndex.
     */
    inner class FormAdapter(val viewModel: FormViewModel, var user: User?) : RecyclerView.Adapter<FormViewHolder<*>>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormViewHolder<*> {
            val inflater = LayoutInflater.from(parent.context)
            val type = FormFieldViewModel.ViewType.fromTypeIndex(viewType)

            // An exhaustive when expression with no else branch, so adding a ViewType requires a
            // branch here.
            val viewHolder = when (type) {
                FormFieldViewModel.ViewType.HEADER -> {
                    val view = inflater.inflate(R.layout.row_form_header, parent, false)

                    HeaderViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.TEXT -> {
                    val view = inflater.inflate(R.layout.row_form_text, parent, false)

                    TextViewHolder(view, this@FormController)
                }
                // DATE and TIME share the same external picker layout and holder class.
                FormFieldViewModel.ViewType.DATE -> {
                    val view = inflater.inflate(R.layout.row_form_external_picker, parent, false)

                    ExternalPickerViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.TIME -> {
                    val view = inflater.inflate(R.layout.row_form_external_picker, parent, false)

                    ExternalPickerViewHolder(view, this@FormController)
                }
                // The photo, signature and sketch rows share the sync media layout and get the
                // user. Options and nested options rows likewise share the options layout.
                FormFieldViewModel.ViewType.PHOTOS -> {
                    val view = inflater.inflate(R.layout.row_form_sync_media, parent, false)

                    PhotosViewHolder(view, this@FormController, user)
                }
                FormFieldViewModel.ViewType.SIGNATURES -> {
                    val view = inflater.inflate(R.layout.row_form_sync_media, parent, false)

                    SignatureViewHolder(view, this@FormController, user)
                }
                FormFieldViewModel.ViewType.ADDRESS -> {
                    val view = inflater.inflate(R.layout.row_form_sync_external_picker, parent, false)

                    AddressViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.OPTIONS -> {
                    val view = inflater.inflate(R.layout.row_form_options, parent, false)

                    OptionsViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.COMPLETE_BUTTONS -> {
                    val view = inflater.inflate(R.layout.row_form_buttons, parent, false)

                    BottomButtonsViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.PARAGRAPH -> {
                    val view = inflater.inflate(R.layout.row_form_paragraph, parent, false)

                    FieldBackedViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.QUESTION_GROUP -> {
                    val view = inflater.inflate(R.layout.row_form_question_group, parent, false)

                    // The only holder here that is built without a reference to the controller.
                    QuestionGroupViewHolder(view)
                }
                FormFieldViewModel.ViewType.REPORT_TITLE -> {
                    // The report title reuses the plain text layout with its own holder.
                    val view = inflater.inflate(R.layout.row_form_text, parent, false)

                    ReportTitleViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.NUMBER -> {
                    val view = inflater.inflate(R.layout.row_form_number, parent, false)

                    NumberViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.CURRENCY -> {
                    val view = inflater.inflate(R.layout.row_form_currency, parent, false)

                    CurrencyViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.MULTIPLE_OPTIONS -> {
                    val view = inflater.inflate(R.layout.row_form_multiple_options, parent, false)

                    MultipleOptionsViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.RADIO_BUTTON -> {
                    val view = inflater.inflate(R.layout.row_form_radio_buttons, parent, false)

                    RadioButtonViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.IMAGE_REFERENCE -> {
                    val view = inflater.inflate(R.layout.row_form_image_reference, parent, false)

                    ImageReferenceViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.SKETCHES -> {
                    val view = inflater.inflate(R.layout.row_form_sync_media, parent, false)

                    SketchViewHolder(view, this@FormController, user)
                }
                FormFieldViewModel.ViewType.NESTED_OPTIONS -> {
                    val view = inflater.inflate(R.layout.row_form_options, parent, false)

                    NestedOptionsViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.DIVIDER -> {
                    val view = inflater.inflate(R.layout.row_form_divider, parent, false)

                    DividerViewHolder(view, this@FormController)
                }
                FormFieldViewModel.ViewType.FILE_ATTACHMENTS -> {
                    val view = inflater.inflate(R.layout.row_form_file_attachment, parent, false)

                    FileAttachmentsViewHolder(view, this@FormController, user)
                }
            }

            return viewHolder
        }

        override fun onBindViewHolder(holder: FormViewHolder<*>, position: Int) {
            // The holder's type came from getItemViewType on the same list entry, so the untyped
            // bind receives the field kind that holder was built for.
            holder.bindUnsafe(viewModel.fieldViewModels.value[position])
        }

        override fun getItemCount(): Int {
            // rowCount must not exceed the size of fieldViewModels, because binding and typing
            // index into that list.
            return viewModel.rowCount
        }

        override fun getItemViewType(position: Int): Int {
            return viewModel.fieldViewModels.value[position].viewType.getTypeIndex()
        }

        /**
         * Forwards attach and detach so each holder can start or stop its own work as it enters or
         * leaves the window.
         */
        override fun onViewDetachedFromWindow(holder: FormViewHolder<*>) {
            holder.onDetach()
        }

        override fun onViewAttachedToWindow(holder: FormViewHolder<*>) {
            holder.onAttach()
        }
    }

    companion object {
        /**
         * Differs from the location request code 1, which lets onRequestPermissionsResult tell the
         * two requests apart.
         */
        const val REQUEST_PERMISSION_WRITE_EXTERNAL = 72631

        val KEY_TAG = "FormController"

        /**
         * The bundle keys carry the controller name as a prefix to keep them apart from the base
         * class's keys in the same Bundle.
         */
        val KEY_ROW_LISTENER = "FormController.rowListener"

        val KEY_LAYOUT_MANAGER_STATE = "FormController.layoutManagerState"

        val KEY_VISIBLE_ROW = "FormController.visibleRow"
    }
}
