/*
 * Reads an Employee from the current cursor row, using shared column helpers for external id,
 * active flag and update time.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.*
import com.elrilix.whitelabel.model.Employee

internal object ObjectMappingCompanionEMPLOYEEClosure2 :
        (EmployeeTable.Companion, Cursor, Long?) -> Employee {
    override fun invoke(table: EmployeeTable.Companion, cursor: Cursor, id: Long?): Employee {
        // The !! makes a row with no external id throw instead of building an Employee.
        return Employee(id,
                cursor.externalId()!!,
                cursor.active(),
                cursor.updatedAt(),
                cursor.string(table.NAME),
                cursor.string(table.EMAIL))
    }
}
