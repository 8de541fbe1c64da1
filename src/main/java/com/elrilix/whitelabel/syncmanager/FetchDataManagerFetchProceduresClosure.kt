/*
 * Downloads procedure pages changed after the given procedure's updatedAt, starting at the
 * manager's stored page number for cls. Each page is passed to onPageLoaded before dbWritePage
 * stores it.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Procedure
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchProceduresClosure(private val manager: FetchDataManager,
    private val cls: KClass<*>) : Func1<Procedure?, Observable<Unit>> {
    override fun call(highestProcedure: Procedure?): Observable<Unit> {
        return manager.service.getAllPages(manager.getPageNumber(cls)) { pageNum ->
            manager.service.getProcedures(pageNum, highestProcedure?.updatedAt)
                .flatMap {
                    manager.onPageLoaded(cls, pageNum)
                    manager.dbWritePage(it)
                }
        }
    }
}
