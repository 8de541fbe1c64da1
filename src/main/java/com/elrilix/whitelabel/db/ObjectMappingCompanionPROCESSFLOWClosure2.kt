/*
 * Builds a ProcessFlow model from the current row of a process-flow cursor. The row's local id is
 * passed in separately as _id. The invoke operator lets the object be called like a function of
 * (table, cursor, id).
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.longList
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.validString
import com.elrilix.whitelabel.model.ProcessFlow

internal object ObjectMappingCompanionPROCESSFLOWClosure2 : (ProcessFlowTable.Companion, Cursor, Long?) -> ProcessFlow {

    override operator fun invoke(table: ProcessFlowTable.Companion, cursor: Cursor, id: Long?): ProcessFlow {
        // externalId() and longList(PROJECT_IDS) are asserted non-null, so a row missing either
        // throws NullPointerException. NAME is read twice: with string for uiTitle and with
        // validString for name.
        return ProcessFlow(
            _id = id,
            id = cursor.externalId()!!,
            isActive = cursor.active(),
            isDeleted = cursor.deleted(),
            updatedAt = cursor.updatedAt(),
            pdf = ProcessFlow.PDF(
                pdf = ProcessFlow.PDFFile(cursor.string(table.URL)),
                uiTitle =  cursor.string(table.NAME),
                name = cursor.validString(table.NAME)
            ),
            projectIds = cursor.longList(table.PROJECT_IDS)!!
        )
    }
}
