package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.boolean
import com.elrilix.whitelabel.extensions.long
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.InternalUser

internal object ObjectMappingCompanionINTERNALUSERClosure2 : (InternalUserTable.Companion, Cursor, Long?) -> InternalUser {
    override fun invoke(table: InternalUserTable.Companion, cursor: Cursor, id: Long?): InternalUser = InternalUser(
        id = id,
        externalId = cursor.long(table.EXTERNAL_ID),
        isActive = cursor.boolean(table.IS_ACTIVE),
        updatedAt = cursor.updatedAt(),
        username = cursor.string(table.USER_NAME),
        firstName = cursor.string(table.FIRST_NAME),
        lastName = cursor.string(table.LAST_NAME),
        email = cursor.string(table.EMAIL),
        companyName = cursor.string(table.COMPANY)
    )
}
