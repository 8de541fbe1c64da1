/*
 * Shows an issue's images oldest first, together with the signed-in user's id and the flag paired
 * with the list. It routes deletes to the controller and opens a full-screen viewer for a tapped
 * image.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.widget.TwoColumnMultiImageContainerRecycled
import rx.functions.Action1

internal class AssignedIssueControllerOnBindViewClosure5(private val controller: AssignedIssueController,
                                                         private val view: View) : Action1<Pair<List<Image>, Boolean>> {
    override fun call(t: Pair<List<Image>, Boolean>) {
        // Sorted ascending by upload time. This sorted list is both the one displayed and the one
        // indexed on tap, so position 0 always opens the earliest upload.
        val images = t.first.sortedWith(compareBy { it.uploadedAt }).toList()
        val container = view.findViewById(R.id.containerImages) as TwoColumnMultiImageContainerRecycled
        // The user id throws if no account user is set. The boolean from the pair is passed
        // through unchanged.
        container.setImagesWithOwner(
                controller.viewModel.syncManager.accountManager.user!!.id,
                images,
                t.second,
                { item -> controller.deleteImage(item) },
                { pos, _ ->
                    controller.router.pushController(RouterTransaction
                            .with(PhotoViewerController(
                                    PhotoViewerViewModel.create(images[pos])))
                            .pushChangeHandler(VerticalChangeHandler())
                            .popChangeHandler(VerticalChangeHandler()))
                })
    }
}
