/*
 * Copies the link ids and metadata of a ReportField2MultiAnswer into ContentValues, and
 * ObjectMappingCompanionREPORTFIELDMULTIANSWERClosure2 reads the same columns back.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.ReportField2MultiAnswer

object ObjectMappingCompanionREPORTFIELDMULTIANSWERClosure :
    (ContentValues, ReportField2MultiAnswerTable.Companion, ReportField2MultiAnswer, Cursor?) -> Unit {
    override fun invoke(
        values: ContentValues,
        table: ReportField2MultiAnswerTable.Companion,
        rfma: ReportField2MultiAnswer,
        cursor: Cursor?
    ) {
        values.put(table.MULTI_ANSWER_ID, rfma.multiAnswerId)
        values.put(table.LOCAL_REPORT_FIELD_ID, rfma.localReportFieldId)
        values.put(table.REPORT_FIELD_ID, rfma.reportFieldId)
        // Metadata is stored as JSON, and the reader decodes it into a map of MetaInfo.
        values.putJson(table.METADATA, rfma.metadata)
    }
}
