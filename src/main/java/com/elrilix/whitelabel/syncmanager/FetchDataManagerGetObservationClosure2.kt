/*
 * Stores every signature from a page of observations, each tagged as owned by an observation with
 * that observation's _id. It then emits the same page so the next step in the chain receives it.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.SignatureOwnerType
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerGetObservationClosure2(
    val manager: FetchDataManager
) : Func1<PagedList<Observation>, Observable<PagedList<Observation>>> {
    override fun call(data: PagedList<Observation>): Observable<PagedList<Observation>> {
        return manager.db.putListAsObservable(
            data.results.flatMap {
                it.signatures.map { sig ->
                    sig.apply {
                        ownerType = SignatureOwnerType.OBSERVATION
                        // Here it is the observation, so each signature's owner is its
                        // observation's local _id.
                        ownerId = it._id
                    }
                }
            })
            .map { data }
    }
}
