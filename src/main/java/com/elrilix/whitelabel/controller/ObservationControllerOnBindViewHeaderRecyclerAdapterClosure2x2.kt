/*
 * Handles a tap on add general note: logs analytics, puts the note container into editing mode,
 * adds a note in the view model, then focuses the last row, attaches text listeners to every row
 * and opens the keyboard.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import com.elrilix.whitelabel.extensions.showKeyboard

class ObservationControllerOnBindViewHeaderRecyclerAdapterClosure2x2(val controller: ObservationController, val viewHolder: ObservationController.HeaderViewHolder) : View.OnClickListener{
    override fun onClick(v: View) {
        controller.viewModel.analytics.eventTapObservationAddGeneralNote(controller.viewModel.category.id.toString())
        viewHolder.observationNoteContainer.editingRow()
        controller.viewModel.addObservationNote()
        viewHolder.observationNoteContainer.focusLast()
        viewHolder.observationNoteContainer.addTextChangeListenersToAllRows()
        viewHolder.observationNoteContainer.showKeyboard()
    }
}
