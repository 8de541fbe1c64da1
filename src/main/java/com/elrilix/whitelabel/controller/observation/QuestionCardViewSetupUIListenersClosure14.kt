/*
 * Asks for confirmation before removing an assignee from the question card. No analytics event is
 * sent here.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.GeneralAssigned

internal class QuestionCardViewSetupUIListenersClosure14(val view: QuestionCardView, private val rootController: ObservationController) : (GeneralAssigned) -> Unit {
    override fun invoke(it: GeneralAssigned) {
        // The assignee goes to the card's view model only when OK is tapped.
        rootController.showDialog("Remove Assignee?", "Tap to remove this assignee from the observation.",
                "OK", { view.viewModel.onAssigneeRemoved(it) }, "Cancel")
    }
}
