/*
 * Acts as an Rx callback that fills the photos container in a lesson view with each emitted image
 * list. It also wires two per-image actions: removing an image logs an analytics event and asks
 * for confirmation before the view model drops it, and tapping an image pushes a photo viewer with
 * vertical transitions both ways.
 */
package com.elrilix.whitelabel.controller

import android.view.View

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.User
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel
import com.elrilix.whitelabel.widget.MultiImageContainerRecycled
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler

import rx.functions.Action1

class LessonControllerOnBindViewClosure12(private val controller: LessonController, private val view: View)
    :Action1<List<Image>> {


    override fun call(images: List<Image>) {
        val imageContainerRecycled: MultiImageContainerRecycled = view.findViewById(R.id.containerPhotos)
        // The !! throws if the account manager holds no user when a list arrives.
        val user: User = controller.viewModel.syncManager.accountManager.user!!
        imageContainerRecycled.setImages(false, user.id, images!!,
                { image: Int ->
                    controller.viewModel.analytics.eventTapLessonRemovePhoto()
                    // Only the OK choice removes anything, and the index is looked up in this same
                    // emitted list.
                    controller.showDialog("Remove Photo?", "Are you sure you want to remove this photo?", "OK", { controller.viewModel.onImageRemoved(images!![image]) },
                            "Cancel")
                }, { image: Int, view: View ->
            controller.router.pushController(RouterTransaction.with(PhotoViewerController(PhotoViewerViewModel.create(images!![image])))
                    .pushChangeHandler(VerticalChangeHandler())
                    .popChangeHandler(VerticalChangeHandler()));
        })
    }
}
