/*
 * Handles the assign-internal-employee tap on a question card row. It logs analytics, marks the
 * row's question as answered on the observation view model, then navigates to the internal
 * assignment screen for that row's answer.
 */
package com.elrilix.whitelabel.controller.observation

import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.elrilix.whitelabel.controller.AssignInternalController
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.model.QuestionAnswer
import com.elrilix.whitelabel.util.ViewBindingData
import com.elrilix.whitelabel.viewmodel.AssignInternalViewModel
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

internal class QuestionCardViewSetupUIListenersClosure6(private val rootViewModel: ObservationViewModel, private val data: ViewBindingData<*, *>, private val rootController: ObservationController) : View.OnClickListener {
    override fun onClick(view: View) {
        rootViewModel.analytics.eventTapObservationAssignInternalEmployee(rootViewModel.category.id.toString())
        // Marking the question answered happens before the push, so the observation view model is
        // updated before the new screen opens.
        rootViewModel.onQuestionAnswered(data.position)

        // The binding data is cast to QuestionAnswer, so a row bound to any other type throws
        // ClassCastException here. Horizontal handlers give matching push and pop transitions.
        rootController.router.pushController(RouterTransaction
                .with(AssignInternalController(AssignInternalViewModel.create((data.data as QuestionAnswer).answer)))
                .pushChangeHandler(HorizontalChangeHandler())
                .popChangeHandler(HorizontalChangeHandler()))
    }
}
