/*
 * Refills the notes container whenever a new notes list arrives, letting the signed-in user's
 * notes be deleted through the controller.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.Note
import com.elrilix.whitelabel.widget.MultiTextContainer
import rx.functions.Action1

internal class AssignedIssueControllerOnBindViewClosure12(private val controller: AssignedIssueController,
                                                          private val view: View) : Action1<List<Note>> {
    override fun call(t: List<Note>) {
        val cv = view.findViewById(R.id.containerNotes) as MultiTextContainer
        // The rows come from the view model's current notes value. The user id throws if no user
        // is signed in. Text listeners are attached after setFields so that the rows it creates
        // get them.
        cv.setFields(controller.viewModel.notes.value,
                controller.viewModel.syncManager.accountManager.user!!.id, -2L,
                { item -> controller.deleteNote(item) })
        (view.findViewById(R.id.containerNotes) as MultiTextContainer).addTextChangeListenersToAllRows()
    }
}
