/*
 * Handles a tap on an image's remove control on a question card. It logs an analytics tap event
 * tagged with the category id, then asks for confirmation.
 */
package com.elrilix.whitelabel.controller.observation

import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

internal class QuestionCardViewSetupUIListenersClosure13(val view: QuestionCardView, private val rootViewModel: ObservationViewModel, private val rootController: ObservationController) : (Image) -> Unit {
    override fun invoke(it: Image) {
        rootViewModel.analytics.eventTapObservationRemovePhoto(rootViewModel.category.id.toString())
        // The card's view model drops the image only from the OK callback, so Cancel leaves it in
        // place.
        rootController.showDialog("Remove Image?", "Are you sure you want to remove this image?",
                "OK", { view.viewModel.onImageRemoved(it) }, "Cancel")
    }
}
