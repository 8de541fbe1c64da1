/*
 * Converts ObservationNote rows with convertTo and puts the given root list after them, as an
 * RxJava Func1 step.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.ObservationNote
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.convertTo
import rx.Observable
import rx.functions.Func1

internal class BaseLoadRootUseCaseGetChildObservationNoteClosure(private val rootList: List<Synchronization>) :
    Func1<List<ObservationNote>, Observable<List<Synchronization>>> {

    override fun call(list: List<ObservationNote>): Observable<List<Synchronization>> {

        // Emits one list with the converted observation notes first and the root items last.
        return Observable.just(
            list
                .convertTo() + rootList
        )
    }
}
