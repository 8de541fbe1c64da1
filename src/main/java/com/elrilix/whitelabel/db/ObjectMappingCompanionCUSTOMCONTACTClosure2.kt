/*
 * Rebuilds a CustomContact from the current cursor row, pairing the given id with the active flag,
 * name and email in constructor order. The flag is read with boolean_, not a nullable reader.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.*
import com.elrilix.whitelabel.model.CustomContact

internal object ObjectMappingCompanionCUSTOMCONTACTClosure2 :
        (CustomContactTable.Companion, Cursor, Long?) -> CustomContact {
    override fun invoke(table: CustomContactTable.Companion, cursor: Cursor, id: Long?): CustomContact {
        return CustomContact(id,
            cursor.boolean_(table.ACTIVE),
            cursor.string(table.NAME),
            cursor.string(table.EMAIL)
        )
    }
}
