/*
 * Fills the assignees container with its header and the given assignee models.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.GeneralAssigned
import com.elrilix.whitelabel.widget.AssigneeTextContainer
import rx.functions.Action1

internal class QuestionCardViewInitUIClosure8(private val view: QuestionCardView) : Action1<List<GeneralAssigned>> {
    override fun call(assigneeTextModels: List<GeneralAssigned>) {
        view.findViewById<AssigneeTextContainer>(R.id.containerAssignees)
                .setTitle(R.string.observation_assigned_header)
        // Unlike the notes and actions renderers, the remove callback indexes the list passed to
        // this call and passes only the item, not its index.
        view.findViewById<AssigneeTextContainer>(R.id.containerAssignees).setFields(assigneeTextModels) { assigneeIndex ->
            view.assigneeRemoveListener(assigneeTextModels[assigneeIndex])
        }
    }

}
