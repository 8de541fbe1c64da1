/*
 * Reads an InternalUser from the current cursor row. Unlike the Form reader, which uses
 * externalId() and active(), it reads the external id from the table's own EXTERNAL_ID column with
 * long_ and the active flag with boolean_, and it reads every text field as a non-null string.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean_
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.InternalUser

internal object ObjectMappingCompanionINTERNALUSERClosure2 : (InternalUserTable.Companion, Cursor, Long?) -> InternalUser {
    override fun invoke(table: InternalUserTable.Companion, cursor: Cursor, id: Long?): InternalUser = InternalUser(
        _id = id,
        id = cursor.long_(table.EXTERNAL_ID),
        isActive = cursor.boolean_(table.IS_ACTIVE),
        updatedAt = cursor.updatedAt(),
        username = cursor.string(table.USER_NAME),
        firstName = cursor.string(table.FIRST_NAME),
        lastName = cursor.string(table.LAST_NAME),
        email = cursor.string(table.EMAIL),
        companyName = cursor.string(table.COMPANY)
    )
}
