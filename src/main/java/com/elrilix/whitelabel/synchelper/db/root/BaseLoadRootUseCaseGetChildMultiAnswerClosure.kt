/*
 * Converts ReportField2MultiAnswer rows with convertTo and puts the given root list after them, as
 * an RxJava Func1 step.
 */
package com.elrilix.whitelabel.synchelper.db.root

import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.synchelper.model.Synchronization
import com.elrilix.whitelabel.synchelper.util.convertTo
import rx.Observable
import rx.functions.Func1

internal class BaseLoadRootUseCaseGetChildMultiAnswerClosure(private val rootList: List<Synchronization>) :
    Func1<List<ReportField2MultiAnswer>, Observable<List<Synchronization>>> {

    override fun call(list: List<ReportField2MultiAnswer>): Observable<List<Synchronization>> {

        // Emits exactly one list with the converted items first, so empty inputs still give one
        // empty emission.
        return Observable.just(
            list
                .convertTo() + rootList
        )
    }
}
