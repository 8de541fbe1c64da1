/*
 * Handles the assign-external-employee tap on a question card row. After logging analytics, it
 * opens the external assignment screen for the row's answer. It does so directly only when the
 * observation is synced and the card's pre-email answer status is -1 or lower. Otherwise it first
 * shows the not-synched email dialog and pushes the same screen from its callback.
 */
package com.elrilix.whitelabel.controller.observation

import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.controller.AssignExternalController
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.extensions.showNotSynchedEmailDialog
import com.elrilix.whitelabel.model.QuestionAnswer
import com.elrilix.whitelabel.util.ViewBindingData
import com.elrilix.whitelabel.viewmodel.AssignExternalViewModel
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

internal class QuestionCardViewSetupUIListenersClosure7(val view: QuestionCardView, val rootViewModel: ObservationViewModel, val rootController: ObservationController, val data: ViewBindingData<*, *>) : View.OnClickListener {
    override fun onClick(v: View) {
        rootViewModel.analytics.eventTapObservationAssignExternalEmployee(rootViewModel.category.id.toString())
        // Both conditions must hold for the direct path. For example, a synced observation with
        // currentAnswerStatusBeforeEmailing of 0 still goes to the dialog, and so does any status
        // when sync is false.
        if (rootViewModel.observationSynchStatus.value &&
                view.viewModel.currentAnswerStatusBeforeEmailing <= -1) {
            rootController.router.pushController(RouterTransaction
                    .with(AssignExternalController(AssignExternalViewModel.create((data.data as QuestionAnswer).answer)))
                    .pushChangeHandler(HorizontalChangeHandler())
                    .popChangeHandler(HorizontalChangeHandler()))
        } else {
            // The navigation inside this callback is identical to the direct branch. The only
            // difference is that the dialog step comes first.
            rootController.showNotSynchedEmailDialog {
                rootController.router.pushController(RouterTransaction
                        .with(AssignExternalController(AssignExternalViewModel.create((data.data as QuestionAnswer).answer)))
                        .pushChangeHandler(HorizontalChangeHandler())
                        .popChangeHandler(HorizontalChangeHandler()))
            }
        }
    }
}
