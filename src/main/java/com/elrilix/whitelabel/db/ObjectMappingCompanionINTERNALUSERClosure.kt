/*
 * Copies an InternalUser's active flag, names, email and company into ContentValues for its table.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.InternalUser

internal object ObjectMappingCompanionINTERNALUSERClosure : (ContentValues, InternalUserTable.Companion, InternalUser, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: InternalUserTable.Companion, model: InternalUser, cursor: Cursor?) {
        values.put(table.IS_ACTIVE, model.isActive)
        values.put(table.USER_NAME, model.username)
        values.put(table.FIRST_NAME, model.firstName)
        values.put(table.LAST_NAME, model.lastName)
        values.put(table.EMAIL, model.email)
        values.put(table.COMPANY, model.companyName)

        // The timestamp goes into the shared CommonColumns.UPDATED_AT column, which the reader
        // gets back through cursor.updatedAt(). Neither the external id nor the local row id is
        // written here.
        values.put(CommonColumns.UPDATED_AT, model.updatedAt)
    }
}
