/*
 * Handles the send-details-by-email tap on a question card. It logs analytics and then calls the
 * card view model's sendAnswerEmail with the observation view model.
 */
package com.elrilix.whitelabel.controller.observation

import android.view.View
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.extensions.showNotSynchedEmailDialog
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

internal class QuestionCardViewSetupUIListenersClosure8(val view: QuestionCardView, val rootViewModel: ObservationViewModel, private val rootController: ObservationController) : View.OnClickListener {
    override fun onClick(v: View) {
        rootViewModel.analytics.eventTapObservationQuestionSendDetailsByEmail(rootViewModel.category.id.toString())
        // This uses the same gate as the assign-external handler. The email is sent immediately
        // only when the observation is synced and the pre-email answer status is -1 or lower.
        if (rootViewModel.observationSynchStatus.value &&
                view.viewModel.currentAnswerStatusBeforeEmailing <= -1) {
            view.viewModel.sendAnswerEmail(rootViewModel)
        } else {
            // In every other case the not-synched email dialog is shown, and the same send call
            // runs from its callback.
            rootController.showNotSynchedEmailDialog { view.viewModel.sendAnswerEmail(rootViewModel) }
        }
    }
}
