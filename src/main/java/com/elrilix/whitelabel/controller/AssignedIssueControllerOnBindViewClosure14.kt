/*
 * Refills the corrective-actions container whenever a new list arrives. It reads the current
 * actions from the view model and routes each row's delete through the controller.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.widget.MultiTextContainer
import rx.functions.Action1

internal class AssignedIssueControllerOnBindViewClosure14(private val controller: AssignedIssueController,
                                                          private val view: View) : Action1<List<CorrectiveAction>> {
    override fun call(t: List<CorrectiveAction>) {
        val cv = view.findViewById(R.id.containerCorrectiveActions) as MultiTextContainer
        // The account's user must be present, or the `!!` throws. Listeners are re-added
        // afterwards because setFields builds the rows they attach to.
        cv.setFields(controller.viewModel.actions.value,
                controller.viewModel.syncManager.accountManager.user!!.id, -2L,
                { item -> controller.deleteCorrectiveAction(item) })
        (view.findViewById(R.id.containerCorrectiveActions) as MultiTextContainer).addTextChangeListenersToAllRows()
    }
}
