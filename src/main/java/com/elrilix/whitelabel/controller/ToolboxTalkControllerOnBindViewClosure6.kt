/*
 * Binds each emitted image list and flag to the photo container, wiring removal with confirmation
 * and a tap that opens the photo viewer.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.widget.MultiImageContainerRecycled
import rx.functions.Action1

internal class ToolboxTalkControllerOnBindViewClosure6(val controller: ToolboxTalkController, val view : View) : Action1<Pair<List<Image>, Boolean>> {

    override fun call(pair: Pair<List<Image>, Boolean>) {
        val containerPhotos : MultiImageContainerRecycled = view.findViewById(R.id.containerPhotos)
        // pair.first is captured per emission, so both callbacks index the list the container was
        // bound with; user!! throws without a signed-in user.
        containerPhotos.setImages(false, controller.viewModel.accountManager.user!!.id, pair.first,
                { i ->
                    controller.viewModel.analytics.eventTapToolboxTalksRemovePhoto(controller.viewModel.topic.id.toString())
                    controller.showDialog("Remove Photo?", "Are you sure you want to remove this photo?", "OK", {
                        // Removal runs only when OK is chosen; Cancel leaves the images untouched.
                        controller.viewModel.onImageRemoved(pair.first[i])
                    }, "Cancel")
                },
                { it, _ ->
                    controller.viewModel.saveAndFinishLater()
                    // Saves first, then pushes the viewer for the tapped image with vertical slide
                    // transitions for both push and pop.
                    controller.router.pushController(RouterTransaction.with(PhotoViewerController(PhotoViewerViewModel.create(pair.first[it])))
                            .pushChangeHandler(VerticalChangeHandler())
                            .popChangeHandler(VerticalChangeHandler()))
                }, pair.second)
    }

}
