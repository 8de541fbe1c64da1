/*
 * Fills the corrective-actions container with its header and the given actions, along with the
 * answer's user id and the observation's optional user id.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.CorrectiveAction
import com.elrilix.whitelabel.widget.MultiTextContainer
import rx.functions.Action1

internal class QuestionCardViewInitUIClosure7(private val view: QuestionCardView) : Action1<List<CorrectiveAction>> {
    override fun call(correctiveActions: List<CorrectiveAction>) {
        view.findViewById<MultiTextContainer>(R.id.containerCorrectiveActions)
                .setTitle(R.string.observation_corrective_action_header)
        // On clear, the index is resolved against the view model's current correctiveActions
        // value, not this call's list, and both the item and its index go to the remove listener.
        view.findViewById<MultiTextContainer>(R.id.containerCorrectiveActions)
                .setFields(
                        correctiveActions,
                        view.viewModel.questionAnswer.user.id,
                        view.viewModel.observation.user?.id,
                        clearListener = { correctiveActionIndex: Int ->
                            view.correctiveActionRemoveListener(view.viewModel.correctiveActions.value[correctiveActionIndex], correctiveActionIndex)
                        })
    }
}
