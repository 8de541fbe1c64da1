/*
 * RxJava mapper that turns a list of images into signature-image pairs by matching each image's
 * ownerId to a signature's _id.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureImage

import rx.functions.Func1

internal class FormViewModelLinkSignaturesClosure2x2(private val signatures: List<Signature>): Func1<List<Image>, List<SignatureImage>> {
    /**
     * Output keeps input order; if several signatures match, the first one in the list wins, and
     * no match makes first throw NoSuchElementException.
     */
    override fun call(list: List<Image>): List<SignatureImage> {
        // Pair each image with the signature that owns it
        return list.map { image ->
            signatures.first { it._id == image.ownerId }.let {
                SignatureImage(it, image)
            }
        }
    }
}
