/*
 * Downloads process flow pages changed after the given process flow's updatedAt, starting at the
 * manager's stored page number for cls. Each page is passed to onPageLoaded before dbWritePage
 * stores it.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ProcessFlow
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchProcessFlowsClosure(private val manager: FetchDataManager,
    private val cls: KClass<*>) : Func1<ProcessFlow?, Observable<Unit>> {

    override fun call(highestProcessFlow: ProcessFlow?): Observable<Unit> {
        return manager.service.getAllPages(manager.getPageNumber(cls)) { pageNum ->
            manager.service.getProcessFlows(pageNum, highestProcessFlow?.updatedAt)
                .flatMap {
                    manager.onPageLoaded(cls, pageNum)
                    manager.dbWritePage(it)
                }
        }
    }
}
