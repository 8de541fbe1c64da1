/*
 * Opens a photo viewer for a tapped image by pushing a PhotoViewerController onto the observation
 * controller's Conductor router.
 */
package com.elrilix.whitelabel.controller.observation

import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.controller.PhotoViewerController
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel

internal class QuestionCardViewSetupUIListenersClosure17(private val rootController: ObservationController) : (Image, View) -> Unit {
    override fun invoke(image: Image, view: View) {
        // The same kind of vertical change handler is set for both push and pop, so the viewer
        // enters and leaves with a matching vertical transition. Each tap builds a fresh view
        // model from the image.
        rootController.router.pushController(RouterTransaction
                .with(PhotoViewerController(PhotoViewerViewModel.create(image)))
                .pushChangeHandler(VerticalChangeHandler())
                .popChangeHandler(VerticalChangeHandler()))
    }
}
