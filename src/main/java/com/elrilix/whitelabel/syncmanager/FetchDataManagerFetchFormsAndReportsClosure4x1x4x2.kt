/*
 * Maps a sketch put result back to the report-field page captured at construction, discarding the
 * put result.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.Sketch
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import rx.functions.Func1

// Hands the page on once its sketches are stored
internal class FetchDataManagerFetchFormsAndReportsClosure4x1x4x2(
    private val page: PagedList<ReportField>
) : Func1<PutResults<Sketch>, PagedList<ReportField>> {

    /**
     * The output depends only on page; sketchResults is never read.
     */
    override fun call(sketchResults: PutResults<Sketch>): PagedList<ReportField> {
        return page
    }
}
