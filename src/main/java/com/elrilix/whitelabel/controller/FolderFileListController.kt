/*
 * Lists the files of one selected folder with a search field, and opens a tapped file in a PDF
 * viewer. Typed search text flows into viewModel.search, and a clear button resets both the field
 * and that value. Tapping a row stores the file id on the view model and calls
 * downloadWithPermission. That method checks write-external-storage permission and requests it if
 * needed, showing a snackbar first when the platform asks for a rationale; otherwise it runs
 * downloadCommand. onRequestPermissionsResult resumes the same path once the permission is
 * granted. Subscriptions to the command's executing, elements and errors streams show a progress
 * dialog, launch the viewer, or report a failure.
 */
package com.elrilix.whitelabel.controller

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.hideKeyboard
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.FileListViewModel
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.textChanges
import conductor.butterknife.bindView
import rx.android.schedulers.AndroidSchedulers

class FolderFileListController<DataType: DbModel>: FilterableListController<DataType, FileListViewModel<DataType>, FileListController.ViewHolder> {

    override val layoutResId: Int = R.layout.controller_searchable_list_with_header
    override val menuResId: Int = R.menu.support_home

    val etSearch: EditText by bindView(R.id.etSearch)
    val btnClear: ImageButton by bindView(R.id.btnClear)

    companion object {
        // onRequestPermissionsResult matches this request code to tell this controller's
        // permission request apart from others.
        const val REQUEST_PERMISSION_WRITE_EXTERNAL = 13
    }

    constructor(bundle: Bundle): super(bundle)

    constructor(viewModel: FileListViewModel<DataType>): super(viewModel)

    override fun onBindView(view: View) {
        super.onBindView(view)

        val tvHeader = view.findViewById<AppCompatTextView>(R.id.tvHeader)
        tvHeader.text = viewModel.selectedFolderName

        var searchTextChangeStream =  etSearch.textChanges()
                .map{ it.toString() }
                .bindToLifecycle( this)

        // Each edit of the field is written into viewModel.search; the clear button below also
        // resets that value directly.
        searchTextChangeStream.bindTo( viewModel.search)

        // The clear button is hidden only when both the typed text and viewModel.search are empty.
        etSearch.textChanges().bindToLifecycle( this).map{ it.toString() }.subscribe { text ->
            btnClear.visibility = if (text.isNullOrEmpty() && viewModel.search.value.isEmpty()) View.GONE else View.VISIBLE
        }

        btnClear.clicks().bindToLifecycle( this).subscribe {
            // The search value is reset before setText, so the change that setText emits carries
            // an empty string into an already empty search.
            viewModel.search.value = ""
            etSearch.setText("")
            etSearch.hideKeyboard()
            etSearch.clearFocus()
            // This forces every row to rebind and then scrolls the list back to the top.
            recyclerView.getAdapter()!!.notifyDataSetChanged()
            recyclerView.smoothScrollToPosition(0)
        }

        etSearch.hint = viewModel.searchPlaceholder

        // The dialog reference is held across emissions, so repeated true values do not open
        // several dialogs.
        var progressDialog: android.app.Dialog? = null
        viewModel.downloadCommand.executing.observeOn(AndroidSchedulers.mainThread()).bindToLifecycle( this).subscribe { executing ->
            if (executing) {
                // A new dialog is built only when none is showing; it cannot be cancelled, so it
                // stays open until executing turns false.
                if (progressDialog == null || !progressDialog!!.isShowing) {
                    val dialogView = LayoutInflater.from(activity).inflate(R.layout.animated_dialog, null)
                    progressDialog = AlertDialog.Builder(activity)
                            .setView(dialogView)
                            .setTitle("Downloading File")
                            .setMessage("Please wait...")
                            .setCancelable(false)
                            .show()
                }
            } else {
                if (progressDialog != null && progressDialog!!.isShowing) progressDialog!!.dismiss()
            }
        }

        // Each element is the file's URI, which is handed to a view intent with the PDF MIME type.
        viewModel.downloadCommand.elements.bindToLifecycle( this).subscribe { intent ->
            try {
                val viewUrlIntent = Intent(Intent.ACTION_VIEW)

                viewUrlIntent.setDataAndType(intent, "application/pdf")
                // The read grant lets the receiving viewer open the URI.
                viewUrlIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                // When no activity can handle the intent, startActivity throws, and the catch
                // turns that into the no-viewer message.
                startActivity(viewUrlIntent)
            } catch (e: Exception) {
                showErrorDialog("There are no PDF viewers installed on this device.")
            }
        }

        viewModel.downloadCommand.errors.bindToLifecycle( this).subscribe {
            showErrorDialog("A problem occurred while downloading your file. Please try again.")
        }

    }

    /**
     * Each row is inflated from row_searchable_list and wrapped in FileListController.ViewHolder.
     */
    override fun viewHolder(parent: ViewGroup): FileListController.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_searchable_list, parent, false)
        return FileListController.ViewHolder(view)
    }

    override fun bindViewHolder(viewHolder: FileListController.ViewHolder, data: DataType) {
        viewHolder.textView.text = viewModel.titleForModel(data)

        // Setting the listener on every bind replaces the previous one, so a recycled row acts on
        // the item it currently shows.
        viewHolder.itemView.setOnClickListener {
            viewModel.analytics.eventTapFileCabinetFileSelected()
            viewModel.selectedFileId = data._id
            // When offline, the download proceeds only if the view model reports a cached file.
            if (viewModel.hasInternetConnection() || viewModel.hasCashedFile) {
                downloadWithPermission()
            } else {
                showDialog("Failure Downloading PDF", "The Internet connection appears to be offline")
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL) {
            // An empty result array, which occurs when the request is interrupted, is handled as a
            // denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadWithPermission()
            } else {
                showErrorDialog("Could not download data")
            }
        } else {
            // Any other request code is left to the base controller.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun downloadWithPermission() {
        val permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE

        // The activity must be attached here; the !! throws if the controller has been detached.
        if (ActivityCompat.checkSelfPermission(activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
            val permissionsList = arrayOf(permission)
            // When the platform says a rationale should be shown, the snackbar explains first and
            // only requests the permission once OK is tapped.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission)) {
                // No explanation needed, we can request the permission.
                requestPermissions(permissionsList, REQUEST_PERMISSION_WRITE_EXTERNAL)
            } else {
                // Give explanation
                val snackbar = Snackbar.make(view!!, "Could not download data", Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok) {
                    requestPermissions(permissionsList, REQUEST_PERMISSION_WRITE_EXTERNAL)
                }
                snackbar.show()
            }
        } else {
            // With the permission already granted, the command runs, and its streams drive the
            // progress dialog, the viewer or the error dialog.
            viewModel.downloadCommand.execute(Unit)
        }
    }

}
