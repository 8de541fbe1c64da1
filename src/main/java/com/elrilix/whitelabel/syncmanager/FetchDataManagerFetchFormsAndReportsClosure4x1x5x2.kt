/*
 * Maps an image put result back to the report-field page captured at construction, discarding the
 * put result.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.ReportField
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import rx.functions.Func1

// Hands the page on once its images are stored
internal class FetchDataManagerFetchFormsAndReportsClosure4x1x5x2(
    private val page: PagedList<ReportField>
) : Func1<PutResults<Image>, PagedList<ReportField>> {

    /**
     * The output depends only on page; imageResults is never read.
     */
    override fun call(imageResults: PutResults<Image>): PagedList<ReportField> {
        return page
    }
}
