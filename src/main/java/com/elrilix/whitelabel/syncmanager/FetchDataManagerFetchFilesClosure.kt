/*
 * Fetches cabinet files page by page, starting from the page number the manager keeps for cls,
 * reporting each loaded page to the manager and writing it to the database.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.CabinetFile
import rx.Observable
import rx.functions.Func1
import kotlin.reflect.KClass

internal class FetchDataManagerFetchFilesClosure(
    private val manager: FetchDataManager,
    private val cls: KClass<*>
) : Func1<CabinetFile, Observable<Unit>> {

    override fun call(newestCabinetFile: CabinetFile?): Observable<Unit> {
        return manager.service.getAllPages(
            manager.getPageNumber(cls),
            { pageNumber: Int ->
                // Only files updated since the newest stored one are requested
                manager.service.getCabinetFiles(pageNumber, newestCabinetFile?.updatedAt)
                    .flatMap { page ->
                        manager.onPageLoaded(cls, pageNumber)
                        // onPageLoaded is called before dbWritePage is even invoked, so it has
                        // already run for this page if the write then fails.
                        manager.dbWritePage(page)
                    }
            }
        )
    }
}
