/*
 * Pairs each image with the signature whose _id equals the image's ownerId, keeping image order;
 * an image with no matching signature makes first throw NoSuchElementException.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureImage

import rx.functions.Func1

internal class ToolboxTalkViewModelClosure1x2(private val signatures: List<Signature>) : Func1<List<Image>, List<SignatureImage>> {
    override fun call(celerityImageList: List<Image>): List<SignatureImage> {
        return celerityImageList.map { image ->
            SignatureImage(signatures.first{signature -> signature._id == image.ownerId }, image)
        }
    }

}
