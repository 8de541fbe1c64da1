/*
 * Handles a tap on a note's remove control. It logs an analytics event with the category id and
 * then shows a confirmation dialog.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

internal class QuestionCardViewSetupUIListenersClosure15(val view: QuestionCardView, private val rootViewModel: ObservationViewModel, private val rootController: ObservationController) : (Note, Int) -> Unit {
    override fun invoke(note: Note, position: Int) {
        rootViewModel.analytics.eventTapObservationRemoveNote(rootViewModel.category.id.toString())
        // Title and message use the configured note display name, so the wording follows config.
        // On OK, removal is by the row position captured when the dialog opened.
        rootController.showDialog("Remove ${rootViewModel.config.noteDisplay}?", "Tap OK to confirm you wish to delete this ${rootViewModel.config.noteDisplay}.",
                "OK", { view.viewModel.removeNote(position) }, "Cancel")
    }
}
