/*
 * Shows a form field whose value is a list of sketches, with an add button that opens a sketch
 * editor and an image container that shows the current sketches. bind runs each time the row is
 * bound: it wires the button and hands the container the controller's shared view pool. onAttach
 * combines the field's currentValue with the controller's connected flag and redraws the container
 * on each combined emission. It also keeps the required marker in step with the list. Removing a
 * sketch asks for confirmation before telling the form view model, and tapping a sketch opens a
 * photo viewer. Subscriptions go into compositeSubscription.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import butterknife.bindView
import com.bluelinelabs.conductor.RouterTransaction
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.controller.PhotoViewerController
import com.elrilix.whitelabel.controller.SketchController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.ExternalContact
import com.elrilix.whitelabel.model.SketchImage
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.viewmodel.SketchViewModel
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.widget.SyncMultiImageContainerRecycled
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.lang.kotlin.onError

class SketchViewHolder(
        view: View,
        mainController: FormController,
        var user: User?
) : FieldBackedViewHolder(view, mainController) {
    override var mainController: FormController = mainController

    val container: SyncMultiImageContainerRecycled by bindView(R.id.container)
    val btnAdd: Button by bindView(R.id.btnAdd)


    /**
     * Captured at construction so makeTextDefault can restore it after makeTextItalic has replaced
     * the typeface.
     */
    private val defaultBtnAddTypeface : Typeface =  btnAdd.typeface
    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)
        btnAdd.setText(R.string.add_sketch)
        btnAdd.setOnClickListener {
            mainController.viewModel.analytics.eventTapMobileFormAddSketch("${mainController.viewModel.form.id}")
            // Before the editor is pushed, the controller is marked as needing a save and given
            // this row's adapterPosition in rowListener; SketchController also receives
            // mainController itself.
            mainController.viewSaveNeeded = true
            mainController.rowListener = adapterPosition
            mainController.router.pushController(
                    RouterTransaction.with(SketchController(
                            SketchViewModel.create(), mainController))
                            .pushChangeHandler(com.bluelinelabs.conductor.changehandler.VerticalChangeHandler())
                            .popChangeHandler(com.bluelinelabs.conductor.changehandler.VerticalChangeHandler()))
        }
        // The pool comes from the controller, so image views can be reused across all sketch rows
        // of the form.
        container.setRecycledViewPool(mainController.imagesRecycledViewPool)
        container.setInForm(true)
    }

    override fun makeTextItalic() {
        super.makeTextItalic()
        // The italic style is applied on top of the current typeface rather than the captured
        // default.
        btnAdd.setTypeface(btnAdd.typeface, Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()
        btnAdd.typeface = defaultBtnAddTypeface
    }

    override fun onAttach() {
        super.onAttach()
        // With no view model bound, nothing is subscribed and the container stays as it was.
        viewModel?.let { vm ->
            Observable.combineLatest(vm.currentValue.asObservable(),
                    mainController.connected.asObservable(), CombinePair())
                    .filter { it.first != null }
                    .map {
                        // Runs before observeOn, so the required marker is set on whatever thread
                        // emitted; an empty list marks the field as required.
                        markRequiredField((it.first as List<SketchImage>).isEmpty())
                        it as Pair<List<SketchImage>, Boolean>
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .onError { it.printStackTrace() }
                    .subscribe {
                        // user must be non-null by the time a value arrives, as user!! throws
                        // otherwise. Each image is copied with an ExternalContact holding the
                        // sketch's name and fixed values elsewhere, which gives the container a
                        // name to print for every image.
                        container.showPrintedName(true).setImages(
                                it.second,
                                false,
                                user!!.id,
                                it.first!!.map { it.image.copy(externalContact = ExternalContact(
                                        -1L,
                                        null,
                                        -1L,
                                        it.sketch.name,
                                        "",
                                        null,
                                        null)) },
                                { index ->
                                    mainController.viewModel.analytics.eventTapMobileFormRemoveSketch("${mainController.viewModel.form.id}")
                                    // The removal event is logged before this check, so it is sent
                                    // even for an index outside the list captured at emission; for
                                    // example, with two sketches, index 2 opens no dialog.
                                    if (index < it.first!!.size) {
                                        // Only OK removes anything, passing this row's position
                                        // and the sketch at that index; Cancel just closes the
                                        // dialog.
                                        mainController.showDialog(
                                                "Remove Sketch?",
                                                "Are you sure you want to remove this sketch?",
                                                "OK",
                                                { mainController.viewModel.onSketchRemoved(adapterPosition, it.first!![index]) },
                                                "Cancel")
                                    }
                                }
                        ) { index, view ->
                            if (index < it.first!!.size) {
                                // Opens the tapped sketch's image full screen, using the same
                                // vertical transition as the editor.
                                mainController.router
                                        .pushController(RouterTransaction.with(
                                                PhotoViewerController(
                                                        PhotoViewerViewModel.create(it.first!![index].image)))
                                                .pushChangeHandler(com.bluelinelabs.conductor.changehandler.VerticalChangeHandler())
                                                .popChangeHandler(com.bluelinelabs.conductor.changehandler.VerticalChangeHandler()))
                            }
                        }
                    }
                    .addToComposite(compositeSubscription)
        }
    }
}
