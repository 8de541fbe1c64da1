/*
 * Drives a form row that holds a list of photos. bind wires the add button to the controller's
 * multi-image picker and shares the controller's recycled view pool with the image container.
 * onAttach combines the field's current image list with the controller's connected flag. Whenever
 * either changes, it re-renders the container on the main thread. Removing a photo asks for
 * confirmation before the controller's view model is told, and tapping a photo pushes a
 * full-screen viewer with vertical transitions.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.Button

import butterknife.bindView

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.controller.PhotoViewerController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.widget.SyncMultiImageContainerRecycled

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError

class PhotosViewHolder(view: View, mainController: FormController, var user: User?) : FieldBackedViewHolder(view, mainController) {
    override var mainController: FormController = mainController
    val container: SyncMultiImageContainerRecycled by bindView(com.google.android.material.R.id.container)
    val btnAdd: Button by bindView(R.id.btnAdd)
    /**
     * This is saved at construction so that makeTextDefault can restore the button after
     * makeTextItalic.
     */
    private val defaultBtnAddTypeface: Typeface = btnAdd.typeface
    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)

        btnAdd.setText(R.string.add_new_photo)
        btnAdd.setOnClickListener {
            mainController.viewModel.analytics.eventTapMobileFormAddPhoto(mainController.viewModel.form.id.toString())
            // The save flag and this row's adapter position are stored on the controller before
            // the picker opens, so they are already set when it is launched.
            mainController.viewSaveNeeded = true
            mainController.rowListener = adapterPosition
            mainController.pickMultipleImage(true, true)
        }

        // All photo rows draw their image views from the one pool owned by mainController.
        container.setRecycledViewPool(mainController.imagesRecycledViewPool)
        container.setInForm(true)
    }

    override fun makeTextItalic() {
        super.makeTextItalic()

        btnAdd.setTypeface(btnAdd.getTypeface(), Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()

        btnAdd.setTypeface(defaultBtnAddTypeface)
    }

    override fun onAttach() {
        super.onAttach()

        viewModel?.let { viewModel ->
            val imageListStateObservable = Observable.combineLatest(
                    viewModel.currentValue.asObservable(),
                    mainController.connected.asObservable(),
                    CombinePair())
                    .filter { it.first != null }
                    .map {
                        // The filter above drops a null list, so the cast sees a real list; an
                        // empty list marks the required field as missing.
                        markRequiredField((it.first as List<Image>).isEmpty())

                        // The pair is reinterpreted as the image list plus the connected flag, and
                        // setImages later receives the flag first.
                        return@map it as Pair<List<Image>, Boolean>
                    }.observeOn(AndroidSchedulers.mainThread())
            imageListStateObservable.onError { it.printStackTrace() }
                    .subscribe { state ->
                        container.setImages(state.second, false, user!!.id, state.first, {
                            mainController.viewModel.analytics.eventTapMobileFormRemovePhoto(mainController.viewModel.form.id.toString())
                            // The removal is forwarded to the view model only when OK is chosen,
                            // and Cancel does nothing.
                            mainController.showDialog("Remove Photo?", "Are you sure you want to remove this photo?", "OK", {
                                // The row's current adapter position identifies the field, and the
                                // index selects the image to remove.
                                mainController.viewModel.onImageRemoved(adapterPosition, state.first.get(it))
                            }, "Cancel")
                        }, { index, v ->
                            mainController.router.pushController(RouterTransaction.with(PhotoViewerController(PhotoViewerViewModel.create(state.first.get(index))))
                                    .pushChangeHandler(VerticalChangeHandler())
                                    .popChangeHandler(VerticalChangeHandler()))
                        })
                    }.addToComposite(compositeSubscription)
        }
    }
}
