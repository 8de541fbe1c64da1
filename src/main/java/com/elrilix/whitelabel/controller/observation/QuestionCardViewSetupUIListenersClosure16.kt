/*
 * Handles a tap on a corrective action's remove control. It logs an analytics event for the
 * category and then asks for confirmation before removing the action.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

internal class QuestionCardViewSetupUIListenersClosure16(val view: QuestionCardView, private val rootViewModel: ObservationViewModel, private val rootController: ObservationController) : (CorrectiveAction, Int) -> Unit {
    override fun invoke(action: CorrectiveAction, position: Int) {
        rootViewModel.analytics.eventTapObservationRemoveCorrectiveAction(rootViewModel.category.id.toString())
        // Both strings use the configured corrective action display name. On OK, the action is
        // removed by the position captured when the dialog was built, not by the CorrectiveAction
        // object.
        rootController.showDialog("Remove ${rootViewModel.config.correctiveActionDisplay}?", "Tap OK to confirm you wish to delete this ${rootViewModel.config.correctiveActionDisplay}.",
                "OK", { view.viewModel.removeCorrectiveAction(position) }, "Cancel")
    }
}
