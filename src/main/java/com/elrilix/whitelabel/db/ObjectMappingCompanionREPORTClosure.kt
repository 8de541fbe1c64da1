/*
 * Fills ContentValues with a Report's columns for a report-table write. It mirrors the columns
 * that ObjectMappingCompanionREPORTClosure2 reads back, including the location readings and the
 * flags.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Report

internal object ObjectMappingCompanionREPORTClosure : (ContentValues, ReportTable.Companion, Report, Cursor?) -> Unit {

    override operator fun invoke(values: ContentValues, table: ReportTable.Companion, model: Report, cursor: Cursor?) {
        // Every column is put without a null check, unlike the project and question writers. The
        // put overloads come from the project's extensions, which decide how each value type is
        // encoded.
        values.put(table.FORM_ID, model.externalFormId)
        values.put(table.PROJECT_ID, model.externalProjectId)
        values.put(table.USER_ID, model.userId)
        values.put(table.IS_DELETED, model.deleted)
        values.put(table.CREATED_DATE, model.createdAt)
        values.put(table.CLIENT_OBJECT_KEY, model.clientObjectKey)
        values.put(table.TEMPORARY, model.temporary)
        values.put(table.IS_VISIBLE, model.visible)
        values.put(table.SYNCHRONIZED, model.synchronised)
        values.put(table.LAT, model.lat)
        values.put(table.LNG, model.lng)
        values.put(table.LOCATION_ACCURACY, model.locationRadius)
        values.put(table.LOCATION_AGE, model.locationAge)
        // Metadata is serialised through putJson; the reader parses it back as Map<String,
        // MetaInfo>.
        values.putJson(table.METADATA, model.metadata)
    }
}
