/*
 * Click handler that toggles which card is expanded, running the toggle as the block passed to the
 * controller's showValidationErrorOr.
 */
package com.elrilix.whitelabel.controller.observation

import android.view.View
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.util.ViewBindingData
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

internal class QuestionCardViewSetupUIListenersClosure(
        private val rootController: ObservationController,
        private val rootViewModel: ObservationViewModel,
        private val data: ViewBindingData<*, *>) : View.OnClickListener {
    override fun onClick(v: View) {
        rootController.showValidationErrorOr {
            // Example: with position 3 expanded, tapping card 3 sets -1, which matches no card;
            // tapping card 5 sets 5, moving the expansion there.
            rootViewModel.expandedPosition.value = if (rootViewModel.expandedPosition.value.toInt() == data.position) -1 else data.position
        }
    }
}
