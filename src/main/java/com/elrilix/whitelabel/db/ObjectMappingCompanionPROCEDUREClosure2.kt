/*
 * Rebuilds a Procedure from the current cursor row. The nested PDF wrapper is reassembled from the
 * flat name and URL columns. The shared helpers supply the id-related and status fields.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.longList
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.validString
import com.elrilix.whitelabel.model.Procedure

internal object ObjectMappingCompanionPROCEDUREClosure2 : (ProcedureTable.Companion, Cursor, Long?) -> Procedure {
    override fun invoke(table: ProcedureTable.Companion, cursor: Cursor, id: Long?): Procedure {
        // The `!!` throws NullPointerException for a row without an external id.
        val externalId = cursor.externalId()!!
        val active = cursor.active()
        val deleted = cursor.deleted()
        val updatedAt = cursor.updatedAt()
        val url = cursor.string(table.URL)
        val pdf = Procedure.PDFFile(url)
        val pdfName = cursor.string(table.NAME)
        // The NAME column is read twice, once plainly and once through validString, and both
        // values go into Procedure.PDF.
        val pdfNamePDF = cursor.validString(table.NAME)
        val procedurePDF = Procedure.PDF(pdf, pdfName, pdfNamePDF)
        // This throws if the project id list cannot be read as non-null.
        val list = cursor.longList(table.PROJECT_IDS)!!
        return Procedure(id, externalId, active, deleted, updatedAt, procedurePDF, list)
    }
}
