/*
 * Stores a ProcessFlow in the same three columns as a Procedure: the PDF name, the nested PDF URL
 * and the project ids.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.model.ProcessFlow

internal object ObjectMappingCompanionPROCESSFLOWClosure : (ContentValues, ProcessFlowTable.Companion, ProcessFlow, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: ProcessFlowTable.Companion, model: ProcessFlow, cursor: Cursor?) {
        values.put(table.NAME, model.pdf.name)
        values.put(table.URL, model.pdf.pdf.url)
        values.put(table.PROJECT_IDS, model.projectIds)
    }
}
