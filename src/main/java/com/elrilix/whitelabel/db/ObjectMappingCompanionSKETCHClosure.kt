/*
 * Writes the owner, image id, name, deleted flag and metadata of a Sketch into ContentValues, and
 * does not set the id or dirty columns.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Sketch

object ObjectMappingCompanionSKETCHClosure : (ContentValues, SketchTable.Companion, Sketch, Cursor?) -> Unit {
    override fun invoke(
        values: ContentValues,
        table: SketchTable.Companion,
        sketch: Sketch,
        cursor: Cursor?
    ) {
        values.put(table.OWNER_ID, sketch.ownerId)
        values.put(table.EXTERNAL_IMAGE_ID, sketch.externalImageId)
        // The owner type is stored as its dbValue. The reader passes that column's string to
        // SketchOwnerType.fromDbValue, so the two mappings must agree.
        values.put(table.OWNER_TYPE, sketch.ownerType.dbValue)
        values.put(table.NAME, sketch.name)
        values.put(table.IS_DELETED, sketch.isDeleted)

        values.putJson(table.METADATA, sketch.metadata)
    }
}
