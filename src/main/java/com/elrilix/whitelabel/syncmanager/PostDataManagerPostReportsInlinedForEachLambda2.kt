/*
 * Action that, when invoked, removes the captured report from the manager's posting tracker under
 * ReportTable.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.db.ReportTable
import com.elrilix.whitelabel.model.Report
import rx.functions.Action0

internal class PostDataManagerPostReportsInlinedForEachLambda2(
    private val report: Report,
    private val manager: PostDataManager
): Action0 {

    override fun call() {
        manager.postingTracker.removePosting(report, ReportTable)
    }
}
