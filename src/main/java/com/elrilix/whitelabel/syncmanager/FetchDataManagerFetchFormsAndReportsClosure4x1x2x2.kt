/*
 * Maps a signature put result back to the report-field page it was built with, throwing the put
 * result itself away.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.Signature
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import rx.functions.Func1

// Hands the page on once its signatures are stored
internal class FetchDataManagerFetchFormsAndReportsClosure4x1x2x2(
    private val page: PagedList<ReportField>
) : Func1<PutResults<Signature>, PagedList<ReportField>> {

    /**
     * Returns the captured page unchanged, whatever signatureResults holds.
     */
    override fun call(signatureResults: PutResults<Signature>): PagedList<ReportField> {
        return page
    }
}
