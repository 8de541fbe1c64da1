/*
 * Rx mapper that runs after a report is posted: it logs the report's local _id and id, then asks
 * the manager to update that report with the id from the PostResponse.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.PostResponse
import com.elrilix.whitelabel.model.Report
import rx.Observable
import rx.functions.Func1

internal class PostDataManagerPostReportsInlinedForEachLambda1(
    private val report: Report,
    private val manager: PostDataManager
): Func1<PostResponse, Observable<Report>> {
    override fun call(update: PostResponse): Observable<Report> {
        manager.log("update report: _id: ${report._id} id: ${report.id}")

        return manager.update(report,Report::class.java,update.id,null)
    }
}
