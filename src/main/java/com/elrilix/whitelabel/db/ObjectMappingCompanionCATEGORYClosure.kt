/*
 * Writes a Category into ContentValues for CategoryTable, setting only the name column, so no
 * other Category field appears in these values.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor

import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.Category

internal object ObjectMappingCompanionCATEGORYClosure :
    (ContentValues, CategoryTable.Companion, Category, Cursor?) -> Unit {
    override fun invoke(
        values: ContentValues,
        table: CategoryTable.Companion,
        model: Category,
        cursor: Cursor?
    ) {
        values.put(table.NAME, model.name)
    }
}
