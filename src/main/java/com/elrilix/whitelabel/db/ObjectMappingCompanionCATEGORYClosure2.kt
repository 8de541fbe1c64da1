/*
 * Builds a Category from the current Cursor row and a passed-in id. The !! on externalId() makes a
 * row lacking an external id throw NullPointerException.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor

import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.Category

internal object ObjectMappingCompanionCATEGORYClosure2 : (CategoryTable.Companion, Cursor, Long?) -> Category {
    override fun invoke(table: CategoryTable.Companion, cursor: Cursor, id: Long?) = Category(
        id,
        cursor.externalId()!!,
        cursor.active(),
        cursor.updatedAt(),
        cursor.string(table.NAME)
    )
}
