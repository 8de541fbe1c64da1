/*
 * A form row for a signature field: tapping the add button logs analytics, flags the form as
 * needing a save, records this row's position on the controller and pushes a signature capture
 * screen. Once attached, the row combines the field's current value with the controller's
 * connectivity. It flags the field when the list is empty, then draws the images on the main
 * thread with remove and view callbacks. The subscription is added to compositeSubscription. The
 * italic and default text methods switch the button's typeface, restoring the one captured at
 * construction.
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
import com.elrilix.whitelabel.controller.SignatureController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.ExternalContact
import com.elrilix.whitelabel.model.SignatureImage
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.viewmodel.SignatureViewModel
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.widget.SyncMultiImageContainerRecycled

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError

class SignatureViewHolder(
        view: View,
        override var mainController: FormController,
        var user: User?
) : FieldBackedViewHolder(view, mainController) {

    val container: SyncMultiImageContainerRecycled by bindView(R.id.container)
    val btnAdd: Button by bindView(R.id.btnAdd)

    /**
     * Read once at construction, before any italic style is applied, so makeTextDefault can
     * restore the original typeface.
     */
    private val defaultBtnAddTypeface: Typeface = btnAdd.typeface

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)

        btnAdd.setText(R.string.add_signature)
        btnAdd.setOnClickListener {
            mainController.viewModel.analytics.eventTapMobileFormAddSignature(mainController.viewModel.form.id.toString())
            mainController.viewSaveNeeded = true
            // Stored at tap time so the controller knows which row opened the signature screen.
            mainController.rowListener = adapterPosition

            mainController.router.pushController(
                    RouterTransaction.with(SignatureController(SignatureViewModel.create(), mainController))
                            .pushChangeHandler(VerticalChangeHandler())
                            .popChangeHandler(VerticalChangeHandler())
            )
        }

        // The controller's shared pool is passed to every signature row, so image views can be
        // reused across rows.
        container.setRecycledViewPool(mainController.imagesRecycledViewPool)
        container.setInForm(true)
    }

    override fun makeTextItalic() {
        super.makeTextItalic()
        // The italic style is layered onto whatever typeface the button currently has.
        btnAdd.setTypeface(btnAdd.typeface, Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()
        btnAdd.setTypeface(defaultBtnAddTypeface)
    }

    override fun onAttach() {
        super.onAttach()

        // Nothing is subscribed while no view model is bound. combineLatest emits only after both
        // the value and connectivity have emitted, then again whenever either changes.
        viewModel?.let { fieldViewModel ->
            Observable.combineLatest(fieldViewModel.currentValue.asObservable(), mainController.connected.asObservable(), CombinePair<Any?, Boolean>())
                    .filter { it.first != null }
                    .map {
                        // The field counts as unfilled while no signature has been added
                        markRequiredField((it.first as List<SignatureImage>).isEmpty())
                        // The non-null value must be a List<SignatureImage>. Any other type throws
                        // inside map and ends in onError.
                        it as Pair<List<SignatureImage>, Boolean>
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .onError { it.printStackTrace() }
                    .subscribe {
                        // user must be non-null by the time images arrive, or the !! below throws.
                        val (images, connected) = it
                        // Each signature image carries the signer's name so it can be printed under the image
                        container.showPrintedName(true).setImages(connected, false, user!!.id, images.map { it.image.copy(externalContact = ExternalContact(firstName = it.signature.name, lastName = null, email = "")) }, { index ->
                            mainController.viewModel.analytics.eventTapMobileFormRemoveSignature(mainController.viewModel.form.id.toString())
                            // Ignores indices past the list of this emission. For example, index 2
                            // with two images does nothing.
                            if (index < images.size) {
                                mainController.showDialog(
                                        "Remove Signature?",
                                        "Are you sure you want to remove this signature?",
                                        "OK", {
                                    // Passes the adapter position at confirmation time together
                                    // with the image object captured from this emission.
                                    mainController.viewModel.onSignatureRemoved(adapterPosition, images[index])
                                },
                                        "Cancel"
                                )
                            }
                        }, { index, _ ->
                            if (index < images.size) {
                                // Opens the tapped signature image in a full-screen viewer using
                                // the same vertical transitions as the add flow.
                                mainController.router.pushController(RouterTransaction.with(
                                        PhotoViewerController(PhotoViewerViewModel.create(images[index].image))
                                )
                                        .pushChangeHandler(VerticalChangeHandler())
                                        .popChangeHandler(VerticalChangeHandler())
                                )
                            }
                        })
                    }
                    .addToComposite(compositeSubscription)
        }
    }
}
