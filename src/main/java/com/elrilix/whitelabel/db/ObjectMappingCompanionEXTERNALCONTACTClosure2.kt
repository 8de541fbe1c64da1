/*
 * Rebuilds an ExternalUser from the current cursor row, reversing the ExternalUser writer. Email
 * and creation date are required, while telephone, names, company, owner and client are read as
 * nullable.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.*
import com.elrilix.whitelabel.model.ExternalUser

internal object ObjectMappingCompanionEXTERNALCONTACTClosure2 :
        (ExternalUserTable.Companion, Cursor, Long?) -> ExternalUser {
    override fun invoke(table: ExternalUserTable.Companion, cursor: Cursor, id: Long?): ExternalUser {
        // The !! throws if the creation date comes back null. The updated time is read from the
        // shared CommonColumns.UPDATED_AT column, which the ExternalUser writer does not put.
        return ExternalUser(id,
            cursor.externalId(),
            cursor.dirty(),
            cursor.string(table.EMAIL),
            cursor.stringOrNull(table.TELEPHONE),
            cursor.iso8601(table.CREATED_DATE)!!,
            cursor.iso8601(CommonColumns.UPDATED_AT),
            cursor.stringOrNull(table.FIRST_NAME),
            cursor.stringOrNull(table.LAST_NAME),
            cursor.stringOrNull(table.COMPANY),
            cursor.longOrNull(table.OWNER_ID),
            cursor.deleted(),
            cursor.longOrNull(table.CLIENT))
    }
}
