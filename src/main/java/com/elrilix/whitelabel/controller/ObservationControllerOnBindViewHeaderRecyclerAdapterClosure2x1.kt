/*
 * Fills the header's general-notes container each time a note list arrives: it sets the title from
 * config strings, shows the notes with the signed-in user's id and the observation owner's id, and
 * handles removal.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.model.ObservationNote
import rx.functions.Action1

class ObservationControllerOnBindViewHeaderRecyclerAdapterClosure2x1(val controller: ObservationController, val viewHolder: ObservationController.HeaderViewHolder) : Action1<List<ObservationNote>> {
    override fun call(result: List<ObservationNote>) {

        viewHolder.observationNoteContainer.setTitle("GENERAL ${controller.viewModel.config.observationsSingle} ${controller.viewModel.config.noteDisplay}")

        viewHolder.observationNoteContainer.setFields(result, controller.viewModel.syncManager.accountManager.user!!.id, controller.viewModel.observation.user?.id) {
            // Removal looks the note up by index in the view model's current notes, not in
            // `result`, and throws if that value is null.
            controller.observationNoteRemoveListener(controller.viewModel.observationNotes.value!![it], it)
        }
    }
}
