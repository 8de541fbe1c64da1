/*
 * Handles a tap on a signature's remove control: logs the tap, then asks for confirmation before
 * removing.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.SignatureImage

internal class ToolboxTalkControllerOnBindViewSpecialInlinedRunLambda8x1 (val binder : SignatureRowBinder, private val pair: Pair<List<SignatureImage>, Boolean>) : (Int) -> Unit {

    override fun invoke(i: Int) {
        binder.controller.viewModel.analytics.eventTapToolboxTalksRemoveSignature(binder.controller.viewModel.topic.id.toString())
        binder.controller.showDialog("Remove Signature?", "Are you sure you want to remove this signature?", "OK", {
            // Removes by the index i as given, and only once OK is chosen.
            binder.controller.viewModel.onSignatureRemoved(i)
        }, "Cancel")
    }
}
