/*
 * Downloads internal users page by page, resuming from the page number getPageNumber returns for
 * cls rather than from page 1. Each page is stored with dbWritePage after onPageLoaded, and the
 * given user's updatedAt, or null, filters the request.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.InternalUser
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchInternalUsersClosure(private val manager: FetchDataManager, private val cls: KClass<*>) : Func1<InternalUser?, Observable<Unit>> {
    override fun call(iu: InternalUser?) : Observable<Unit> = manager.service.getAllPages(manager.getPageNumber(cls), { pageNumber ->
        manager.service.getUsers(pageNumber, iu?.updatedAt)
            .flatMap { resp ->
                manager.onPageLoaded(cls, pageNumber)
                manager.dbWritePage(resp)
            }
    })
}
