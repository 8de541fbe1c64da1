/*
 * Rebinds the notes section each time a notes list arrives: it toggles the group's visibility,
 * fills the text container and hooks its change listeners.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.LinearLayout
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.widget.MultiTextContainer
import rx.functions.Action1

internal class ToolboxTalkControllerOnBindViewClosure19 (val controller : ToolboxTalkController, val view : View) : Action1<List<ToolboxNote>> {
    override fun call(list : List<ToolboxNote>) {
        val containerNotesGrp: LinearLayout = view.findViewById<View>(R.id.containerNotesGroup) as LinearLayout

        // Reads the view model's current notes, not the list argument; the group shows only if
        // some note isn't deleted, so null or [deleted, deleted] hides it.
        containerNotesGrp.visible = controller.viewModel.notes.value?.filter { !it.isDeleted }.isNullOrEmpty().not()



        val containerNotes: MultiTextContainer = view.findViewById<View>(R.id.containerNotesToolbox) as MultiTextContainer
        // The unfiltered notes value is passed on, and user!! throws if no user is signed in.
        containerNotes.setFields(
                controller.viewModel.notes.value,
                controller.viewModel.accountManager.user!!.id, -2L, { i ->
                    controller.viewModel.analytics.eventTapToolboxTalksRemoveNote(controller.viewModel.topic.id.toString())
                    controller.viewModel.removeToolboxNote(i)
                })

        (view.findViewById<View>(R.id.containerNotesToolbox) as MultiTextContainer).addTextChangeListenersToAllRowsByFocus()
    }

}
