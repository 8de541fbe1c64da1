/*
 * Downloads categories changed since the given newest category, page by page from the saved page
 * number for cls, and writes each page to the database.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Category
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchCategoriesClosure(
        val manager: FetchDataManager,
        val cls: KClass<*>) : Func1<Category?, Observable<Unit>> {
    override fun call(newest: Category?): Observable<Unit> = manager.service.getAllPages(manager.getPageNumber(cls)) { pageNumber ->
        manager.service.getCategories(pageNumber, newest?.updatedAt)
                .flatMap {
                    // Called before the write observable is created, so the page is reported even
                    // if the write then errors.
                    manager.onPageLoaded(cls, pageNumber)
                    manager.dbWritePage(it)
                }
    }
}
