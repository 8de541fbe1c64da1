/*
 * Fills ContentValues with only an Employee's name and email. No other Employee field is written,
 * and the cursor is ignored.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.*
import com.elrilix.whitelabel.model.Employee

internal object ObjectMappingCompanionEMPLOYEEClosure :
        (ContentValues, EmployeeTable.Companion, Employee, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: EmployeeTable.Companion, model: Employee, cursor: Cursor?) {
        values.put(table.NAME, model.name)
        values.put(table.EMAIL, model.email)
    }
}
