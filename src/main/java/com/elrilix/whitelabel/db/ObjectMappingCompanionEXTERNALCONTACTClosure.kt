/*
 * Copies an ExternalUser's creation date, email, names, company, client, telephone and owner id
 * into ContentValues for its table. The cursor is ignored.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.*
import com.elrilix.whitelabel.model.ExternalUser

internal object ObjectMappingCompanionEXTERNALCONTACTClosure :
        (ContentValues, ExternalUserTable.Companion, ExternalUser, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: ExternalUserTable.Companion, model: ExternalUser, cursor: Cursor?) {
        // Unlike the corrective-action writer, every field is put unconditionally, even those the
        // reader treats as nullable. A null name, company or telephone is therefore written as
        // NULL.
        values.put(table.CREATED_DATE, model.createdAt)
            values.put(table.EMAIL, model.email)
            values.put(table.FIRST_NAME, model.firstName)
            values.put(table.LAST_NAME, model.lastName)
            values.put(table.COMPANY, model.company)
            values.put(table.CLIENT, model.client)
            values.put(table.TELEPHONE, model.telephone)
            values.put(table.OWNER_ID, model.ownerId)
            values.put(table.CLIENT, model.client)
    }
}
