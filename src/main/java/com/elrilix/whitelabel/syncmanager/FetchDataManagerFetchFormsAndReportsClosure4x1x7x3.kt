/*
 * Maps a file attachment put result back to the report-field page captured at construction,
 * discarding the put result.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.PagedList
import com.elrilix.whitelabel.model.ReportField
import com.pushtorefresh.storio.sqlite.operations.put.PutResults
import rx.functions.Func1

// Hands the page on once its file attachments are stored
internal class FetchDataManagerFetchFormsAndReportsClosure4x1x7x3(
    private val page: PagedList<ReportField>
) : Func1<PutResults<FileAttachment>, PagedList<ReportField>> {

    /**
     * The output depends only on page; fileAttachmentResults is never read.
     */
    override fun call(fileAttachmentResults: PutResults<FileAttachment>): PagedList<ReportField> {
        return page
    }
}
