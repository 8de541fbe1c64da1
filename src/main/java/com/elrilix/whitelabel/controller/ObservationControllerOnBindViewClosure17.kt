/*
 * Invoked with a note and its list position, it shows a confirmation dialog worded with the
 * configured note display name. Only the OK button removes the note, through the view model.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.ObservationNote

import kotlin.Unit

internal class ObservationControllerOnBindViewClosure17(private val controller: ObservationController) : (ObservationNote, Int) -> Unit {
    override fun invoke(note: ObservationNote, position: Int) {
        controller.run {
            // The position is captured when the dialog opens, so OK removes that index even if the
            // list changed while the dialog was showing.
            showDialog(title = "Remove ${controller.viewModel.config.noteDisplay}?"
                          , message = "Tap OK to confirm you wish to delete this ${controller.viewModel.config.noteDisplay}."
                          , positiveButtonText = "OK"
                          , positiveOnClick = { controller.viewModel.removeObservationNote(position) }
                          , negativeButtonText = "Cancel")
        }
    }
}
