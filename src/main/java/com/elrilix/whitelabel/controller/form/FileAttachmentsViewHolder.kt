/*
 * Shows a form field whose value is a list of file attachments and lets the user add, download,
 * remove or cancel uploads of files through the shared FormController. bind sets up the add
 * button, which records this row on the controller and then starts the file picker. onAttach
 * subscribes to the field's current value combined with the controller's connected flag. On each
 * emission it updates the required-field marking and rebuilds the list, with a confirmation dialog
 * for each per-file action. The subscription is added to compositeSubscription, which ties its
 * lifetime to the base class.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.widget.FileAttachmentRecyclerView
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError

class FileAttachmentsViewHolder(view: View, override var mainController: FormController, var user: User?) : FieldBackedViewHolder(view, mainController) {


    val container: FileAttachmentRecyclerView by bindView(R.id.container)
    val btnAdd: Button by bindView(R.id.btnAdd)

    /**
     * The typeface is captured at construction, before any italic style is applied, so
     * makeTextDefault can restore the original instead of a derived italic one.
     */
    private val defaultBtnAddTypeface: Typeface = btnAdd.getTypeface()

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)

        container.setRecycledViewPool(mainController.fileAttachmentsRecycledViewPool)

        btnAdd.setText(R.string.add_new_file)

        btnAdd.setOnClickListener {
            mainController.viewModel.analytics.eventTapMobileFormAddFiles(
                mainController.viewModel.form.id.toString()
            )
            mainController.viewSaveNeeded = true
            // The adapter position is stored on the controller before the picker opens, at tap
            // time, so the picker's later result can be tied to this row even if the holder is
            // rebound to another row in the meantime.
            mainController.rowListener = getAdapterPosition()
            mainController.initiateFilePicker()
        }

    }

    override fun makeTextItalic() {
        super.makeTextItalic()
        // The italic style is derived from the current typeface, so calling this repeatedly keeps
        // the button italic rather than stacking changes.
        btnAdd.setTypeface(btnAdd.getTypeface(), Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()
        btnAdd.setTypeface(defaultBtnAddTypeface)
    }

    override fun onAttach() {
        super.onAttach()

        val vm = viewModel

        vm?.let {
            // combineLatest emits only after both sources have produced a value, and then again
            // whenever either changes, so a change in connected also redraws the list with the
            // latest files.
            Observable.combineLatest(
                it.currentValue.asObservable(),
                mainController.connected.asObservable(),
                CombinePair<Any?, Boolean>()
            )
                .filter { pair ->
                    pair.first != null
                }
                .map { pair ->
                    // The field counts as missing while no files are attached
                    markRequiredField((pair.first as List<FileAttachment>).isEmpty())
                    // Marking the field as required happens as a side effect inside map, so it
                    // runs on the emitting thread before observeOn moves the rendering to the main
                    // thread.
                    return@map pair as Pair<List<FileAttachment>, Boolean>
                }
                .observeOn(AndroidSchedulers.mainThread())
                .onError { it.printStackTrace() }
                .subscribe { pair ->
                    container.setFiles(pair.first, { i, _ ->
                        mainController.showDialog(
                            "Download File?",
                            "Tap OK to confirm you wish to download this File.",
                            "Ok",
                            {
                                // The index is used against the list captured in this emission, so
                                // a dialog confirmed after a newer emission still targets the file
                                // it was opened for.
                                mainController.initiateFileDownload(pair.first[i]._id)
                            }, "Cancel")
                    }, { i ->
                        mainController.viewModel.analytics.eventTapMobileFormRemoveFiles(
                            mainController.viewModel.form.id.toString()
                        )
                        // The removal analytics event fires when the remove control is tapped,
                        // before the dialog, so it is counted even if the user cancels.
                        mainController.showDialog(
                            "Remove File?",
                            "Tap OK to confirm you wish to delete this File.",
                            "Ok",
                            {
                                // getAdapterPosition is read when OK is tapped, not when the list
                                // was bound, so it reflects the row's position at confirmation
                                // time.
                                mainController.viewModel.onFileRemoved(
                                    getAdapterPosition(),
                                    pair.first[i]
                                )
                            }, "Cancel")
                    }, { i ->
                        mainController.showDialog(
                            "Cancel file upload?",
                            "Tap OK to confirm you wish to cancel current file upload.",
                            "Ok",
                            {
                                // The cancel request passes the same row position and file
                                // snapshot as removal does, but it goes to a separate view model
                                // method.
                                mainController.viewModel.onFileUploadCancel(
                                    getAdapterPosition(),
                                    pair.first[i]
                                )
                            }, "Cancel")
                    })
                }
                .addToComposite(compositeSubscription)
        }
    }


}
