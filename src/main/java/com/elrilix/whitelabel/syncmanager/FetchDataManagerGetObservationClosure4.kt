/*
 * Stores all notes of a page of observations, linking each to its observation, then emits the page
 * unchanged for the next step.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.extensions.putListAsObservable
import com.elrilix.whitelabel.model.Observation
import com.elrilix.whitelabel.model.PagedList
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerGetObservationClosure4(
    val manager: FetchDataManager
) : Func1<PagedList<Observation>, Observable<PagedList<Observation>>> {
    override fun call(data: PagedList<Observation>): Observable<PagedList<Observation>> {
        return manager.db.putListAsObservable(
            data.results.flatMap {
                (it.observation_notes ?: listOf()).map { note ->
                    note.apply {
                        // Each note is linked to its observation twice, by local _id here and by
                        // server id on the next line.
                        answerId = it._id
                        externalObservationId = it.id
                    }
                }
            })
            .map { data }
    }
}
