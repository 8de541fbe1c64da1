/*
 * Bound to a controller and a list position, it reports removal of the signature at that position
 * to the view model.
 */
package com.elrilix.whitelabel.controller

import kotlin.Unit

internal class ObservationControllerOnBindViewFooterRecyclerAdapterSpecialInlinedRunLambda2x2x1x1(private val controller: ObservationController
                                                , private val position: Int): () -> Unit {
    override fun invoke() {
        controller.viewModel.onSignatureRemoved(position)
    }
}
