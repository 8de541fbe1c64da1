/*
 * Rebuilds a Lesson from the current cursor row, reversing the column writes of
 * ObjectMappingCompanionLESSONClosure. The caller supplies the row id, the table companion that
 * names the columns, and a cursor already positioned on the row.
 */
package com.elrilix.whitelabel.db

import com.google.gson.reflect.TypeToken
import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.doubleOrNull
import com.elrilix.whitelabel.extensions.int_
import com.elrilix.whitelabel.extensions.isNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.Lesson
import com.elrilix.whitelabel.model.LessonCategory
import com.elrilix.whitelabel.model.LessonType
import com.elrilix.whitelabel.model.MetaInfo

internal object ObjectMappingCompanionLESSONClosure2 :
    (LessonTable.Companion, Cursor, Long?) -> Lesson {
    /**
     * Null columns fall back to fixed defaults: priority 0, description empty, synchronised true,
     * and metadata an empty mutable map when jsonOrNull yields null. A row with SYNCHRONIZED null
     * therefore reads back as synchronised. The location columns stay nullable through
     * doubleOrNull. TYPE and CATEGORY are read as nullable strings and resolved by fromDbValue.
     * CLIENT_OBJECT_KEY is read with string and has no null fallback.
     */
    override fun invoke(
        table: LessonTable.Companion,
        cursor: Cursor,
        id: Long?
    ) = Lesson(
        id,
        cursor.externalId(),
        cursor.dirty(),
        cursor.updatedAt(),
        isActive = cursor.active(),
        isDeleted = cursor.deleted(),
        type = LessonType.fromDbValue(cursor.stringOrNull(table.TYPE)),
        category = LessonCategory.fromDbValue(cursor.stringOrNull(table.CATEGORY)),
        priority = if (cursor.isNull(table.PRIORITY)) 0 else cursor.int_(table.PRIORITY),
        description = if (cursor.isNull(table.DESCRIPTION)) "" else cursor.string(table.DESCRIPTION),
        synchronised = if (cursor.isNull(table.SYNCHRONIZED)) true else cursor.boolean_(table.SYNCHRONIZED),
        false,
        lat = cursor.doubleOrNull(table.LAT),
        lng = cursor.doubleOrNull(table.LNG),
        locationRadius = cursor.doubleOrNull(table.LOCATION_ACCURACY),
        locationAge = cursor.doubleOrNull(table.LOCATION_AGE),
        clientObjectKey = cursor.string(table.CLIENT_OBJECT_KEY),
        metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type) != null)
            cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type)!!
        else mutableMapOf()
    )
}
