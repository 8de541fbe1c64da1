/*
 * Pairs each captured signature, in signature order, with the first image whose ownerId equals
 * that signature's _id.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Signature
import com.elrilix.whitelabel.model.SignatureImage

import rx.functions.Func1

internal class ObservationViewModelClosure10x3(private val signatures: List<Signature>)
    : Func1<List<Image>, List<SignatureImage>>
{
    override fun call(images: List<Image>): List<SignatureImage>
    {
        // first throws NoSuchElementException when any signature has no matching image.
        return signatures.map { SignatureImage(it, images.first { img -> img.ownerId == it._id }) }
    }
}
