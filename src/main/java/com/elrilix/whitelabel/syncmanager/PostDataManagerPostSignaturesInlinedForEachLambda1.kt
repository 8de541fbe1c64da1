/*
 * Rx mapper that copies the posted image's id onto the captured signature as externalImageId,
 * changing that object in place, then posts the signature through the manager's service.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.Signature
import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostSignaturesInlinedForEachLambda1(
    val signature: Signature,
    private val manager: PostDataManager
): Func1<Image, Observable<Signature>> {
    override fun call(image: Image): Observable<Signature> {
        signature.externalImageId = image.id

        return manager.service.postSignature(signature)
    }
}
