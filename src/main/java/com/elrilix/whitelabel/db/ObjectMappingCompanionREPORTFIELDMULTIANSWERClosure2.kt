/*
 * Reads one ReportField2MultiAnswer from the cursor's current row and is the reverse of the
 * ContentValues writer for this table. Unlike the writer, it also restores the shared columns: the
 * external id, the dirty marker and the deleted flag.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.google.gson.reflect.TypeToken

object ObjectMappingCompanionREPORTFIELDMULTIANSWERClosure2 :
    (ReportField2MultiAnswerTable.Companion, Cursor, Long?) -> ReportField2MultiAnswer {
    override fun invoke(
        table: ReportField2MultiAnswerTable.Companion,
        cursor: Cursor,
        id: Long?
    ): ReportField2MultiAnswer {
        // Each of the three link ids is read with longOrNull, so a null column maps to null
        // instead of a number. Metadata falls back to an empty mutable map when jsonOrNull gives
        // null.
        return ReportField2MultiAnswer(
            _id = id,
            id = cursor.externalId(),
            dirtyAt = cursor.dirty(),
            isDeleted = cursor.deleted(),

            multiAnswerId = cursor.longOrNull(table.MULTI_ANSWER_ID),
            localReportFieldId = cursor.longOrNull(table.LOCAL_REPORT_FIELD_ID),
            reportFieldId = cursor.longOrNull(table.REPORT_FIELD_ID),

            metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type) != null)
                cursor.jsonOrNull(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type)!!
            else mutableMapOf(),
        )
    }
}
