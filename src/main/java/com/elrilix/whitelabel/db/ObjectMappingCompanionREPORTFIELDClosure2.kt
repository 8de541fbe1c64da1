/*
 * Builds a ReportField from the current row of a Cursor, reading each column through the table
 * companion's column names and the shared cursor helpers. The caller passes the local row id
 * separately and it goes unchanged into _id, while the external id, dirty marker and update time
 * come from the common cursor readers.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.isNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.FormFieldOption
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.ReportField
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object ObjectMappingCompanionREPORTFIELDClosure2 : (ReportFieldTable.Companion, Cursor, Long?) -> ReportField {
    /**
     * A null SET_ID becomes 0L rather than null. MULTI_ANSWERS holds a JSON list of
     * FormFieldOption, decoded by a new Gson instance for each row. METADATA is decoded as a map
     * of MetaInfo, and it falls back to an empty mutable map when jsonOrNull yields null.
     */
    override fun invoke(table: ReportFieldTable.Companion, cursor: Cursor, id: Long?) = ReportField(
        _id = id,
        id = cursor.externalId(),
        dirtyAt = cursor.dirty(),
        reportId = cursor.longOrNull(table.REPORT_ID),
        updatedAt = cursor.updatedAt(),

        externalReportId = cursor.longOrNull(table.EXTERNAL_REPORT_ID),
        externalFieldId = cursor.long_(table.FIELD_ID),
        setId = if (cursor.isNull(table.SET_ID)) 0L else cursor.long_(table.SET_ID),
        text = cursor.stringOrNull(table.TEXT),
        date = cursor.stringOrNull(table.DATE),
        time = cursor.stringOrNull(table.TIME),
        options = Gson().fromJson(
            cursor.stringOrNull(table.MULTI_ANSWERS),
            object : TypeToken<List<FormFieldOption>>() {}.type
        ),
        metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, ObjectMappingCompanionREPORTFIELDSpecialInlinedGenericTypeClosure2x1().type) != null)
            cursor.jsonOrNull(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type)!!
        else mutableMapOf(),
        chosenAnswer = cursor.longOrNull(table.CHOSEN_ANSWER)
    )
}
