/*
 * Writes a CustomContact's name, email and active flag into ContentValues keyed by its table's
 * columns. No id or timestamp is written, and the cursor is ignored.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.*
import com.elrilix.whitelabel.model.CustomContact

internal object ObjectMappingCompanionCUSTOMCONTACTClosure :
        (ContentValues, CustomContactTable.Companion, CustomContact, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: CustomContactTable.Companion, model: CustomContact, cursor: Cursor?) {
        values.put(table.NAME, model.name)
        values.put(table.EMAIL, model.email)
        values.put(table.ACTIVE, model.isActive)
    }
}
