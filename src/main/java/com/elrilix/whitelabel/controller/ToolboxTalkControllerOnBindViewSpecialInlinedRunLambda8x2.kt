/*
 * Opens the photo viewer for a tapped signature, sliding vertically in and out.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.VerticalChangeHandler
import com.elrilix.whitelabel.model.SignatureImage
import com.elrilix.whitelabel.viewmodel.PhotoViewerViewModel

internal class ToolboxTalkControllerOnBindViewSpecialInlinedRunLambda8x2 (val binder : SignatureRowBinder, private val pair: Pair<List<SignatureImage>, Boolean>) : (Int, View) -> Unit {
    override fun invoke(it: Int, _ignored: View) {
        // The index is checked against the captured list: with two signatures, index 2 does
        // nothing while 0 or 1 opens that signature's image.
        if (it < pair.first.size) {
            binder.controller.getRouter().pushController(RouterTransaction.with(PhotoViewerController(PhotoViewerViewModel.create((pair.first)[it].image)))
                    .pushChangeHandler(VerticalChangeHandler())
                    .popChangeHandler(VerticalChangeHandler()))
        }
    }

}
