/*
 * Binds the observation list header: each invocation subscribes the header to the view model's
 * observation notes, then sets the add-note button's label and click handler.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.extensions.addToComposite
import rx.subscriptions.CompositeSubscription

internal class ObservationControllerOnBindViewHeaderRecyclerAdapterClosure2(private val controller: ObservationController, private val compositeSubscription: CompositeSubscription): (ObservationController.HeaderViewHolder) -> Unit {
    override fun invoke(viewHolder: ObservationController.HeaderViewHolder) {
        // The subscription is added to the shared composite so its owner can unsubscribe every
        // header binding together.
        controller.viewModel.observationNotes.asObservable().subscribe(ObservationControllerOnBindViewHeaderRecyclerAdapterClosure2x1(controller, viewHolder)).addToComposite(compositeSubscription)
        viewHolder.btnAddObservationNote.text = "ADD GENERAL ${controller.viewModel.config.observationsSingle} ${controller.viewModel.config.noteDisplay}"
        viewHolder.btnAddObservationNote.setOnClickListener(ObservationControllerOnBindViewHeaderRecyclerAdapterClosure2x2(controller, viewHolder))
    }
}
