/*
 * Stores the images attached to the signatures of a page of observations, tagged as signature
 * images. After setting filenames through the manager, it emits the unchanged page for the next
 * step.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.PagedList
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerGetObservationClosure3(
    val manager: FetchDataManager
) : Func1<PagedList<Observation>, Observable<PagedList<Observation>>> {
    override fun call(data: PagedList<Observation>): Observable<PagedList<Observation>> {
        return manager.db.putListAsObservable(
            data.results.flatMap {
                it.signatures
                    .filter { sig -> sig.image != null }
                    .map { sig ->
                        val img = sig.image!!
                        manager.setImageFilenameIfExist(img)
                        img.apply() {
                            ownerType = ImageOwnerType.SIGNATURE
                            // The owner is the signature's _id, not the observation's. An
                            // observation with two signatures, one of them without an image, adds
                            // one image.
                            ownerId = sig._id
                        }
                    }
            })
            .map { data }
    }
}
