/*
 * Converts ToolboxNote rows with convertTo and puts the given root list after them, as an RxJava
 * Func1 step.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.ToolboxNote
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.convertTo
import rx.Observable
import rx.functions.Func1

internal class BaseLoadRootUseCaseGetChildToolboxNoteClosure(private val rootList: List<Synchronization>) :
    Func1<List<ToolboxNote>, Observable<List<Synchronization>>> {

    override fun call(list: List<ToolboxNote>): Observable<List<Synchronization>> {

        // Emits one list with the converted toolbox notes first and the root items last.
        return Observable.just(
            list
                .convertTo() + rootList
        )
    }
}
