/*
 * Maps a ReportField2MultiAnswer put result back to the report-field page captured at
 * construction, discarding the put result.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import rx.functions.Func1

// Hands the page on once its multi-answer links are stored
internal class FetchDataManagerFetchFormsAndReportsClosure4x1x9x3(
    private val page: PagedList<ReportField>
) : Func1<PutResults<ReportField2MultiAnswer>, PagedList<ReportField>> {

    /**
     * The output depends only on page, so the same page comes back however many rows rfmaResults
     * reports.
     */
    override fun call(rfmaResults: PutResults<ReportField2MultiAnswer>): PagedList<ReportField> {
        return page
    }
}
