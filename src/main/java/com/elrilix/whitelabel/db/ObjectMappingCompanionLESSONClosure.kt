/*
 * Copies a Lesson's fields into ContentValues, one column each, for writing a lesson table row.
 * The cursor argument is accepted but never read.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Lesson

internal object ObjectMappingCompanionLESSONClosure : (ContentValues, LessonTable.Companion, Lesson, Cursor?) -> Unit {
    override fun invoke(
        values: ContentValues,
        table: LessonTable.Companion,
        model: Lesson,
        cursor: Cursor?
    ) {
        values.put(table.DESCRIPTION, model.description)
        // TYPE and CATEGORY store each enum's dbValue, which ObjectMappingCompanionLESSONClosure2
        // turns back into the enum with fromDbValue.
        values.put(table.TYPE, model.type.dbValue)
        values.put(table.CATEGORY, model.category.dbValue)
        values.put(table.PRIORITY, model.priority)
        values.put(table.CLIENT_OBJECT_KEY, model.clientObjectKey)
        values.put(table.SYNCHRONIZED, model.synchronised)
        values.put(table.LAT, model.lat)
        values.put(table.LNG, model.lng)
        values.put(table.LOCATION_ACCURACY, model.locationRadius)
        values.put(table.LOCATION_AGE, model.locationAge)

        // Metadata is stored as JSON through putJson; the reader parses it back into a map of
        // MetaInfo, or an empty map if it gets null.
        values.putJson(table.METADATA, model.metadata)
    }
}
