/*
 * Rx mapper that, after the service returns a signature, writes the result's id onto the captured
 * signature, then updates a copy whose externalImageId comes from the result's image, or null if
 * there is no image.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Signature
import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostSignaturesInlinedForEachLambda2(
        private val signature: Signature,
        private val manager: PostDataManager
): Func1<Signature, Observable<Signature>> {
    override fun call(result: Signature): Observable<Signature> {
        signature.id = result.id

        return manager.update(signature.copy(
            externalImageId = result.image?.id
        ),Signature::class.java,result.id,null)
    }
}
