/*
 * Stores a Procedure as three columns. The name and URL are lifted out of the nested pdf.pdf
 * structure, and the project id list is stored alongside them.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.Procedure

internal object ObjectMappingCompanionPROCEDUREClosure : (ContentValues, ProcedureTable.Companion, Procedure, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: ProcedureTable.Companion, model: Procedure, cursor: Cursor?) {
        values.put(table.NAME, model.pdf.name)
        values.put(table.URL, model.pdf.pdf.url)
        values.put(table.PROJECT_IDS, model.projectIds)
    }
}
