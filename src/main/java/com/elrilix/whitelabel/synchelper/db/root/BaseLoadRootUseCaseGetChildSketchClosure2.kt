/*
 * An RxJava Func1 step that emits one list: the incoming Synchronization items followed by
 * rootList, with no conversion because the input already has that type.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.synchelper.model.Synchronization
import rx.Observable
import rx.functions.Func1

internal class BaseLoadRootUseCaseGetChildSketchClosure2(private val rootList: List<Synchronization>) :
    Func1<List<Synchronization>, Observable<List<Synchronization>>> {

    override fun call(list: List<Synchronization>): Observable<List<Synchronization>> {

        return Observable.just(
            list + rootList
        )

    }

}
