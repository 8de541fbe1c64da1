/*
 * Rebuilds a Sketch from the cursor's current row, taking back the columns that
 * ObjectMappingCompanionSKETCHClosure writes and adding the external id and dirty marker.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.booleanOrNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.Sketch
import com.elrilix.whitelabel.model.SketchOwnerType
import com.google.gson.reflect.TypeToken

object ObjectMappingCompanionSKETCHClosure2 : (SketchTable.Companion, Cursor, Long?) -> Sketch {
    /**
     * OWNER_ID and OWNER_TYPE are read with long_ and string, while the other columns use the
     * OrNull helpers, so name, image id and the deleted flag can come back null. The owner type
     * string goes through SketchOwnerType.fromDbValue, and metadata becomes an empty mutable map
     * when jsonOrNull gives null.
     */
    override fun invoke(
        table: SketchTable.Companion,
        cursor: Cursor,
        id: Long?
    ) = Sketch(
        _id = id,

        id = cursor.externalId(),
        dirtyAt = cursor.dirty(),

        name = cursor.stringOrNull(table.NAME),

        ownerId = cursor.long_(table.OWNER_ID),
        ownerType = SketchOwnerType.fromDbValue(cursor.string(table.OWNER_TYPE)),

        externalImageId = cursor.longOrNull(table.EXTERNAL_IMAGE_ID),
        isDeleted = cursor.booleanOrNull(table.IS_DELETED),

        metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type) != null)
            cursor.jsonOrNull(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type)!!
        else mutableMapOf()
    )
}
