/*
 * Receives a list of signature images plus a flag from an RxJava stream and hands them to a
 * signature image container for display. Before passing the images on, it copies each one with an
 * external contact named after its signature, so that the printed name can be shown. The current
 * user's id and two lambda objects, each built from this closure and the incoming pair, are passed
 * along as well.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.model.ExternalContact
import com.elrilix.whitelabel.model.SignatureImage
import com.elrilix.whitelabel.widget.SyncMultiImageContainerRecycled

import rx.functions.Action1

internal class ToolboxTalkControllerOnBindViewClosure8(override val controller: ToolboxTalkController, val signatureContainer: SyncMultiImageContainerRecycled) : Action1<Pair<List<SignatureImage>, Boolean>>, SignatureRowBinder {
    override fun call(pair: Pair<List<SignatureImage>, Boolean>) {

        val container = signatureContainer
        // The user is forced non-null, so this throws if accountManager.user is null when the
        // stream emits.
        val user = controller.viewModel.syncManager.accountManager.user!!

        container.showPrintedName(true)
        container.setImages(
                pair.second,
                false,
                user.id,
                // each signature image carries the signer's printed name as an external contact
                pair.first.map {
                    it.image.copy(externalContact = ExternalContact(firstName = it.signature.name, lastName = null, company = ""))
                },
                ToolboxTalkControllerOnBindViewSpecialInlinedRunLambda8x1(this, pair),
                ToolboxTalkControllerOnBindViewSpecialInlinedRunLambda8x2(this, pair)
        )

    }
}
