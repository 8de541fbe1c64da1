/*
 * Returns true when the image list is the same size as the captured signatures; it compares counts
 * only, not owners.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Signature

import rx.functions.Func1

internal class ObservationViewModelClosure10x2(val signatures: List<Signature>)
    : Func1<List<Image>, Boolean>
{
    override fun call(images: List<Image>): Boolean
    {
        return images.size == signatures.size
    }
}
