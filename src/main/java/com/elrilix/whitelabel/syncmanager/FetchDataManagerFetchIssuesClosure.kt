package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Issue
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

/*
 * Loads every page of issues changed since the newest stored one and writes each page to the db.
 */
internal class FetchDataManagerFetchIssuesClosure(private val manager: FetchDataManager,
    private val cls: KClass<*>) : Func1<Issue?, Observable<Unit>> {
    override fun call(highestIssue: Issue?): Observable<Unit> {
        // Paging starts at the page number the manager keeps for cls. A null highest issue passes
        // a null updatedAt.
        return manager.service.getAllPages(manager.getPageNumber(cls)) {pageNum ->
            manager.service.getIssues(pageNum, highestIssue?.updatedAt)
                .flatMap {
                    // This runs before the observable from dbWritePage is subscribed, so it
                    // happens even if that write then fails.
                    manager.onPageLoaded(cls, pageNum)
                    manager.dbWritePage(it)
                }
        }
    }
}
