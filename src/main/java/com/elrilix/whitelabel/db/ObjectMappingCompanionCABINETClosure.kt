/*
 * Writes a Cabinet into ContentValues for CabinetTable, setting only the name column, so no other
 * Cabinet field appears in these values.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor

import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.Cabinet

internal object ObjectMappingCompanionCABINETClosure : (ContentValues, CabinetTable.Companion, Cabinet, Cursor?) -> Unit {
    override fun invoke(
        values: ContentValues,
        table: CabinetTable.Companion,
        model: Cabinet,
        cursor: Cursor?
    ) {
        values.put(table.NAME, model.name)
    }
}
