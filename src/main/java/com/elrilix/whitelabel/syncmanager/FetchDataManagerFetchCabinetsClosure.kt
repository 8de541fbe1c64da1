/*
 * Downloads cabinets changed since the given newest cabinet, page by page from the saved page
 * number for cls, and writes each page to the database.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Cabinet
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchCabinetsClosure(
        val manager: FetchDataManager,
        val cls: KClass<*>) : Func1<Cabinet?, Observable<Unit>> {
    override fun call(newest: Cabinet?): Observable<Unit> = manager.service.getAllPages(manager.getPageNumber(cls)) { pageNumber ->
        manager.service.getCabinets(pageNumber, newest?.updatedAt)
                .flatMap {
                    // Runs as soon as the page arrives and before the page's write is subscribed,
                    // so it is called even if that write later fails.
                    manager.onPageLoaded(cls, pageNumber)
                    manager.dbWritePage(it)
                }
    }
}
