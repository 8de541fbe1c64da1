/*
 * Starts picking photos for a question card row. It logs the tap for the category, records the row
 * on the controller and then opens the picker.
 */
package com.elrilix.whitelabel.controller.observation

import android.view.View
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.util.ViewBindingData
import com.elrilix.whitelabel.viewmodel.ObservationViewModel

internal class QuestionCardViewSetupUIListenersClosure5(private val rootViewModel: ObservationViewModel, private val rootController: ObservationController, private val data: ViewBindingData<*, *>) : View.OnClickListener {
    override fun onClick(view: View) {
        rootViewModel.analytics.eventTapObservationAddPhoto(rootViewModel.category.id.toString())
        // The row position is stored on the controller before the picker opens, so the controller
        // already holds it when the pick call runs.
        rootController.rowListener = data.position
        rootController.pickMultipleImage(true, true)
    }
}
