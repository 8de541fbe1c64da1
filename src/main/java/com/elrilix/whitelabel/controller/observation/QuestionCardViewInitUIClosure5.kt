/*
 * Renders a question card's images: keeps only those owned by the current answer, sorts them by
 * upload time, and hands them to the image container with the answer's user id, the observation's
 * optional user id and the PDF flag.
 */
package com.elrilix.whitelabel.controller.observation

import android.view.View
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.widget.TwoColumnMultiImageContainerRecycled
import rx.functions.Action1

internal class QuestionCardViewInitUIClosure5(private val view: QuestionCardView) : Action1<Pair<List<Image>, Boolean>> {
    override fun call(imagesAndIsPdf: Pair<List<Image>, Boolean>) {
        val images = imagesAndIsPdf.first
        // Positions reported back by the container index this filtered, sorted list, so both
        // listeners read from it rather than from the raw input list.
        val ownedImages: List<Image> = images
                .filter { it.ownerId == view.viewModel.questionAnswer.answer._id }
                .sortedBy(Image::uploadedAt)
        val observationUserId = view.viewModel.observation.user?.id
        view.findViewById<TwoColumnMultiImageContainerRecycled>(R.id.containerImages).setImagesWithOwner(
                view.viewModel.questionAnswer.user.id,
                observationUserId,
                ownedImages,
                imagesAndIsPdf.second,
                removeListener = { position: Int ->
                    if (ownedImages.size > position) {
                        view.photoRemoveListener(ownedImages[position])
                    }
                },
                clickListener = { position: Int, clickedView: View ->
                    view.photoClickListener(ownedImages[position], clickedView)
                })
    }
}
