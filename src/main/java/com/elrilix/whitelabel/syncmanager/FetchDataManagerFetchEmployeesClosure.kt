/*
 * Downloads employees changed since the given newest employee, page by page starting at the saved
 * page number for cls, and writes each page to the database.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Employee
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchEmployeesClosure(
        val manager: FetchDataManager,
        val cls: KClass<*>) : Func1<Employee?, Observable<Unit>> {
    override fun call(newest: Employee?): Observable<Unit> {
        // A null newest passes no updatedAt, so the fetch is not bounded by date.
        return manager.service.getAllPages(manager.getPageNumber(cls)) { pageNumber ->
            manager.service.getEmployees(pageNumber, newest?.updatedAt)
                    .flatMap {
                        manager.onPageLoaded(cls, pageNumber)
                        // The page is reported through onPageLoaded before this write starts.
                        manager.dbWritePage(it)
                    }
        }
    }
}
