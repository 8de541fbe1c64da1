/*
 * Builds a Cabinet from the current Cursor row and a passed-in row id.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor

import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.Cabinet

internal object ObjectMappingCompanionCABINETClosure2 : (CabinetTable.Companion, Cursor, Long?) -> Cabinet {
    /**
     * The !! on externalId() makes a row without an external id throw NullPointerException.
     */
    override fun invoke(table: CabinetTable.Companion, cursor: Cursor, id: Long?) = Cabinet(
        id,
        cursor.externalId()!!,
        cursor.deleted(),
        cursor.updatedAt(),
        cursor.string(table.NAME)
    )
}
