/*
 * Reads the current cursor row into a Form, taking the local row id as a separate argument and the
 * column names from the table companion; the cursor must already sit on a row.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.json
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.Form

internal object ObjectMappingCompanionFORMClosure2 : (FormTable.Companion, Cursor, Long?) -> Form {
    /**
     * The fields column holds JSON, decoded with the generic type from the token class rather than
     * a raw class.
     */
    override fun invoke(table: FormTable.Companion, cursor: Cursor, id: Long?): Form = Form(
        _id = id,
        id = cursor.externalId(),
        isActive = cursor.active(),
        updatedAt = cursor.updatedAt(),
        isDeleted = cursor.deleted(),
        name = cursor.string(table.NAME),
        fields = cursor.json(table.FIELDS, ObjectMappingCompanionFORMSpecialInlinedGenericTypeClosure2x1().type!!)
    )
}
