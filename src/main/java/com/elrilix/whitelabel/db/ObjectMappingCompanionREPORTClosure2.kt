/*
 * Rebuilds a Report from the current cursor row. Unlike the other readers, it keeps externalId
 * unasserted, so a report without a server id still reads, and it also reads the dirty marker.
 * Flags that may be stored as null get defaults instead of failing. Metadata is parsed from JSON
 * with Gson type tokens.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.doubleOrNull
import com.elrilix.whitelabel.extensions.isNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.Report

internal object ObjectMappingCompanionREPORTClosure2 : (ReportTable.Companion, Cursor, Long?) -> Report {

    override operator fun invoke(table: ReportTable.Companion, cursor: Cursor, id: Long?): Report {
        // IS_DELETED defaults to false, and IS_VISIBLE and SYNCHRONIZED default to true. A row
        // with all three null therefore reads as not deleted, visible and synchronised; TEMPORARY
        // has no such guard. Metadata is parsed twice: ReportMetadataType1 tests for null, then
        // ReportMetadataType2 supplies the value.
        return Report(
            _id = id,
            id = cursor.externalId(),
            dirtyAt = cursor.dirty(),
            createdAt = ISO8601Date(cursor.long_(table.CREATED_DATE)),
            updatedAt = cursor.updatedAt(),
            externalFormId = cursor.long_(table.FORM_ID),
            externalProjectId = cursor.long_(table.PROJECT_ID),
            userId = cursor.long_(table.USER_ID),
            clientObjectKey = cursor.string(table.CLIENT_OBJECT_KEY),
            temporary = cursor.boolean_( table.TEMPORARY),
            deleted = if (cursor.isNull(table.IS_DELETED)) false else cursor.boolean_(table.IS_DELETED),
            visible = if (cursor.isNull(table.IS_VISIBLE)) true else cursor.boolean_(table.IS_VISIBLE),
            synchronised = if (cursor.isNull(table.SYNCHRONIZED)) true else cursor.boolean_(table.SYNCHRONIZED),
            lat = cursor.doubleOrNull( table.LAT),
            lng = cursor.doubleOrNull(table.LNG),
            locationRadius = cursor.doubleOrNull(table.LOCATION_ACCURACY),
            locationAge = cursor.doubleOrNull(table.LOCATION_AGE),
            // Missing or unparsable metadata falls back to an empty map
            metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, ReportMetadataType1().type) != null){cursor.jsonOrNull(table.METADATA, ReportMetadataType2().type)!!} else mutableMapOf()
        )
    }
}
