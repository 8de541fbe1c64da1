/*
 * Shows a searchable list of files, optionally filtered by folder, and opens a tapped file as a
 * PDF once it has been downloaded. onBindView wires the search box, clear button and folder
 * spinner to the view model's search and selectedFolder values. It also subscribes to the download
 * command's executing, elements and errors streams, which show a progress dialog, launch a viewer
 * or report a failure. Tapping a row stores the file id on the view model and goes through
 * downloadWithPermission, which runs the download command only when write-storage permission is
 * held. onRequestPermissionsResult calls it again after a grant.
 */
package com.elrilix.whitelabel.controller

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.hideKeyboard
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.showErrorDialog
import com.elrilix.whitelabel.model.DbModel
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.FileListViewModel
import com.elrilix.whitelabel.viewmodel.FolderNameId
import com.elrilix.whitelabel.widget.HintArrayAdapter
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.itemSelections
import com.jakewharton.rxbinding.widget.textChanges

import conductor.butterknife.bindView

import kotlinx.android.synthetic.main.controller_file_list.view.*

import rx.android.schedulers.AndroidSchedulers

class FileListController<DataType : DbModel> : FilterableListController<DataType, FileListViewModel<DataType>, FileListController.ViewHolder> {

    companion object {
        /**
         * Request code sent with requestPermissions and matched in onRequestPermissionsResult. The
         * private setter means it can only be changed from within this class.
         */
        var REQUEST_PERMISSION_WRITE_EXTERNAL = 13
            private set
    }

    constructor(bundle: Bundle) : super(bundle)

    constructor(viewModel: FileListViewModel<DataType>) : super(viewModel)

    val etSearch: EditText by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.etSearch)
    val btnClear: ImageButton by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.btnClear)

    override val layoutResId = R.layout.controller_file_list
    override val menuResId = R.menu.support_home

    /**
     * Starts empty, so any selection computed before the folders stream emits uses index 0.
     */
    private var sortedFolders = listOf<FolderNameId>()

    override fun onBindView(view: View) {
        super.onBindView(view)
        // Whether to show the Folder Spinner or not
        view.spnFolder.visible = viewModel.hasFolders

        // A list of the folders, sorted alphabetically ascending
        viewModel.folders.asObservable().bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Sorts case-insensitively by name, so "alpha", "Beta", "charlie" keep that
                    // order despite the capital B.
                    sortedFolders = it.sortedWith(kotlin.Comparator { s1, s2 ->
                        s1.name.compareTo(s2.name, ignoreCase = true)
                    })

                    view.spnFolder.adapter = HintArrayAdapter(activity!!,
                            R.layout.support_simple_spinner_dropdown_item,
                            android.R.id.text1,
                            sortedFolders,
                            R.string.choose_folder)

                    // With no selected folder, the index is sortedFolders.size, one past the last
                    // folder. For example, with 3 folders it selects position 3. If the selected
                    // id is not in the list, indexOfFirst gives -1.
                    view.spnFolder.setViewModelSelection(viewModel.selectedFolder.value?.let { folderId ->
                        sortedFolders.indexOfFirst { it.id == folderId }
                    } ?: sortedFolders.size)
                }

        // When the search text changes
        etSearch.textChanges()
                .map { it.toString() }
                .bindToLifecycle(this)
                .bindTo(viewModel.search)
        // The clear button is hidden only when both the new text and the view model's search value
        // are empty. Any non-empty value shows it.
        etSearch.textChanges()
                .bindToLifecycle(this)
                .map { it.toString() }.subscribe { search -> btnClear.visibility = if (search.isEmpty() && viewModel.search.value.isEmpty()) View.GONE else View.VISIBLE }

        // When we click the clear button, clear the search text
        btnClear.clicks()
                .bindToLifecycle(this)
                .subscribe {
                    // Both the view model and the EditText are reset. setText("") also emits
                    // through textChanges, which pushes "" to viewModel.search again.
                    viewModel.search.value = ""
                    etSearch.setText("")
                    etSearch.hideKeyboard()
                    etSearch.clearFocus()
                    // Redraws the now unfiltered list and scrolls it back to the top.
                    recyclerView.adapter!!.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(0)
                }

        // The search hint
        etSearch.hint = viewModel.searchPlaceholder

        // When a folder is selected, we assign this to the view model
        view.spnFolder.itemSelections()
                .skip(1) // Just skip the initial selection. We can set this manually.
                .map { (view.spnFolder.selectedItem as? FolderNameId)?.id }
                .bindToLifecycle(this)
                .bindTo(viewModel.selectedFolder)

        // Setup the folder again to bind the view model to the UI
        view.spnFolder.setViewModelSelection(viewModel.selectedFolder.value?.let { folderId ->
            sortedFolders.indexOfFirst { it.id == folderId }
        } ?: sortedFolders.size)

        // Held by the closure below so that later emissions of executing can find and dismiss the
        // same dialog.
        var progressDialog: Dialog? = null
        viewModel.downloadCommand.executing
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe { isDownloading ->
                    if (isDownloading) {
                        // Guards against stacking a second dialog if executing emits true twice in
                        // a row.
                        if (progressDialog?.isShowing == true) {
                            return@subscribe
                        }
                        // This local view shadows the onBindView parameter and holds only the
                        // dialog's content.
                        val view = LayoutInflater.from(activity).inflate(R.layout.animated_dialog, null)
                        progressDialog = AlertDialog.Builder(activity)
                                .setView(view)
                                .setTitle("Downloading File")
                                .setMessage("Please wait...")
                                .setCancelable(false)
                                .show()
                    } else if (progressDialog?.isShowing == true) {
                        progressDialog?.dismiss()
                    }
                }

        viewModel.downloadCommand.elements.bindToLifecycle(this).subscribe { uri ->
            try {
                val target = Intent(Intent.ACTION_VIEW)
                // Each URI emitted by the download command is opened with ACTION_VIEW as a PDF.
                target.setDataAndType(uri, "application/pdf")
                // Assigning flags replaces any existing ones. The read grant lets the receiving
                // viewer open the URI.
                target.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // startActivity throws when no installed app can handle the intent, and that case
                // lands in the catch below.
                startActivity(target)
            } catch (e: Exception) {
                showErrorDialog("There are no PDF viewers installed on this device.")
            }
        }

        viewModel.downloadCommand.errors.bindToLifecycle(this).subscribe {
            // Every download error maps to this same generic message, whatever its cause.
            showErrorDialog("A problem occurred while downloading your file. Please try again.")
        }

    }

    override fun viewHolder(parent: ViewGroup): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_searchable_list, parent, false))
    }

    override fun bindViewHolder(viewHolder: ViewHolder, data: DataType) {
        viewHolder.textView.text = viewModel.titleForModel(data)
        // The listener is replaced on every bind, so it always captures the item currently shown
        // in this holder.
        viewHolder.itemView.setOnClickListener {
            // Track the item click
            viewModel.trackItemClick()
            viewModel.selectedFileId = data._id
            // The error dialog appears only when the device is offline and there is also no cached
            // file. Either one alone lets the download proceed.
            if (!viewModel.hasInternetConnection() && !viewModel.hasCashedFile) {
                showDialog("Failure Downloading PDF", "The Internet connection appears to be offline.")
            } else {
                downloadWithPermission()
            }
        }
    }

    /**
     * If the permission is held, the command runs straight away. Otherwise the result arrives
     * later in onRequestPermissionsResult.
     */
    fun downloadWithPermission() {
        // Check for the correct permissions
        if (ActivityCompat.checkSelfPermission(activity!!, WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            // We have permission, execute the function
            viewModel.downloadCommand.execute(Unit)
        } else {
            val permissions = arrayOf(WRITE_EXTERNAL_STORAGE)
            // Request the permission, or explain it first with a snackbar
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(permissions, REQUEST_PERMISSION_WRITE_EXTERNAL)
            } else {
                // view!! requires the controller's view to still be attached when this branch
                // runs.
                Snackbar.make(view!!, "Could not download data", Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok) {
                            requestPermissions(permissions, REQUEST_PERMISSION_WRITE_EXTERNAL)
                        }
                        .show()
            }

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // grantResults can be empty if the request was interrupted, so the length is checked
        // before indexing. Only index 0 matters, because a single permission is requested.
        if (requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL) {
            // Success - maybe. If it was successful, retry the file
            if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Calling this again re-checks the permission before executing the download,
                // rather than assuming the grant.
                downloadWithPermission()

            } else {
                showErrorDialog("Could not download data")
            }
        } else {
            // Any other request code is left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    class ViewHolder constructor(view: View) : RxViewHolder(view) {
        /**
         * The !! makes construction fail immediately if row_searchable_list has no textView.
         */
        val textView: TextView = view.findViewById<TextView>(R.id.textView)!!
    }

}
