/*
 * Downloads reports page by page from page 1, passing the given report's updatedAt, or null when
 * no report is given, to getReports. Each page is written with dbWriteReportPage after
 * onPageLoaded has been called for cls.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Report
import kotlin.reflect.KClass
import rx.Observable
import rx.functions.Func1

internal class FetchDataManagerFetchFormsAndReportsClosure6(private val manager: FetchDataManager, private val cls: KClass<*>) : Func1<Report?, Observable<Unit>> {
    override fun call(r: Report?) : Observable<Unit> {
        return manager.service.getAllPages(1, { pageNumber ->
            manager.service.getReports(pageNumber, r?.updatedAt)
                .flatMap { resp ->
                    manager.onPageLoaded(cls, pageNumber)
                    // save the page of reports into db
                    manager.dbWriteReportPage(resp)
                }
        })
    }
}
