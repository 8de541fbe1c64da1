/*
 * Binds the observation screen's footer row. It combines the latest signature list with the
 * connectivity flag and redraws the signature container on each change, with handlers to remove a
 * signature or open it full screen. It also wires the add-signature, email and finished buttons,
 * each run through controller.showValidationErrorOr. The subscription is added to the given
 * composite, so whoever owns that composite ends it.
 */
package com.elrilix.whitelabel.controller

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.extensions.showNotSynchedEmailDialog
import com.elrilix.whitelabel.model.ExternalContact
import com.elrilix.whitelabel.model.SignatureImage
import com.elrilix.whitelabel.util.CombinePair
import com.elrilix.whitelabel.viewmodel.ObservationListViewModel
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.viewmodel.SignatureViewModel
import rx.Observable
import rx.lang.kotlin.onError
import rx.subscriptions.CompositeSubscription

class ObservationControllerOnBindViewFooterRecyclerAdapterClosure2(val controller: ObservationController, val compositeSubscription: CompositeSubscription) : (ObservationController.FooterViewHolder) -> Unit{
    override fun invoke(viewHolder: ObservationController.FooterViewHolder) {

        // combineLatest emits only after both sources have emitted once, then again whenever
        // either changes, so `first` is the signature list and `second` is the connected flag;
        // errors go to the x1 handler instead of the subscriber.
        val footerSubscription = Observable.combineLatest<List<SignatureImage>, Boolean, Pair<List<SignatureImage>, Boolean>>(controller.viewModel.signatures.asObservable(), controller.connected.asObservable(), CombinePair())
                .onError(ObservationControllerOnBindViewFooterRecyclerAdapterClosure2x1)
                .subscribe {
                    viewHolder.signatureContainer.apply {
                        // The `!!` throws if no user is signed in when an emission arrives.
                        val user = controller.viewModel.syncManager.accountManager.user!!
                        showPrintedName(true)
                        // Each signature image is passed as a copy whose ExternalContact has the
                        // signer's name as first name, no last name and an empty email.
                        setImages(it.second, false, user.id, it.first.map {
                            val externalContact = ExternalContact(firstName = it.signature.name, lastName = null, email = "")
                            it.image.copy(externalContact = externalContact)
                        }, { p ->
                            controller.viewModel.analytics.eventTapObservationRemoveSignature(controller.viewModel.category.id.toString())
                            // The remove callback only asks for confirmation; the actual removal
                            // of signature `p` is done by the positive-click action built from
                            // controller and p.
                            controller.showDialog("Remove Signature?", "Are you sure you want to remove this signature?", "OK",
                                    positiveOnClick = ObservationControllerOnBindViewFooterRecyclerAdapterSpecialInlinedRunLambda2x2x1x1(controller, p),
                                    negativeButtonText = "Cancel")
                        }, { p, _ ->
                            if (p < it.first.size) {
                                // Only taps inside the signature list open the viewer: with 2
                                // signatures, p = 0 or 1 pushes a PhotoViewerController and p = 2
                                // does nothing.
                                controller.router.pushController(RouterTransaction.with(PhotoViewerController(
                                        PhotoViewerViewModel.create(it.first[p].image))).pushChangeHandler(VerticalChangeHandler()).popChangeHandler(VerticalChangeHandler()))
                            }
                        })
                    }
                }.addToComposite(compositeSubscription)

        viewHolder.btnAddSignature.setOnClickListener {
                controller.viewModel.analytics.eventTapObservationAddSignature(controller.viewModel.category.id.toString())
                controller.showValidationErrorOr({
                    // The flag is set before pushing SignatureController, which is handed this
                    // controller, so the flag is already set when the signature screen opens.
                    controller.fetchingSignature = true
                    controller.router.pushController(RouterTransaction.with(SignatureController(SignatureViewModel.create(), controller))
                            .pushChangeHandler(VerticalChangeHandler())
                            .popChangeHandler(VerticalChangeHandler()))
                    // -1 matches no row index.
                    controller.viewModel.expandedPosition.value = -1
                })
            }

            viewHolder.btnEmail.setOnClickListener {
                controller.viewModel.analytics.eventTapObservationsSendEmail(controller.viewModel.category.id.toString())
                controller.showValidationErrorOr({
                    // The email goes out at once only when the observation is synched and
                    // currentObservationStatusBeforeEmailing is -1 or lower; otherwise, e.g.
                    // synched with status 0, the not-synched dialog is shown and sends only from
                    // its callback.
                    if (controller.viewModel.observationSynchStatus.value &&
                            controller.viewModel.currentObservationStatusBeforeEmailing <= -1)
                        controller.viewModel.sendObservationEmail()
                    else
                        controller.showNotSynchedEmailDialog { controller.viewModel.sendObservationEmail() }
                })
            }

            viewHolder.btnFinished.setOnClickListener {
                controller.viewModel.analytics.eventTapObservationsFinished(controller.viewModel.category.id.toString())
                controller.showValidationErrorOr({
                    // Replace the previous screen with the observation list, then leave this one
                    val backStack = controller.router.backstack
                    // Needs at least two entries. With [A, B, C] and C current, B is removed to
                    // give [A, C], then the list screen is inserted before C, giving [A, List, C].
                    backStack.removeAt(backStack.size - 2)
                    backStack.add(backStack.size - 1, RouterTransaction.with(ObservationListController(ObservationListViewModel.create(controller.viewModel.getExternalProjectId())))
                            .pushChangeHandler(HorizontalChangeHandler())
                            .popChangeHandler(HorizontalChangeHandler()))
                    // The edited list is applied as the new backstack, still with this controller
                    // on top.
                    controller.router.setBackstack(backStack, null)
                    // Popping this controller leaves the observation list on top, e.g. [A, List].
                    controller.router.popController(controller)
                })
            }
    }

}
