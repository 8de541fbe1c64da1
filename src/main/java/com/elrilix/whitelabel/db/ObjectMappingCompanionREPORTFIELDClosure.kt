/*
 * Fills ContentValues with a ReportField's columns. It links the field to its local report and,
 * once known, to the external report id.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.extensions.putOrNull
import com.elrilix.whitelabel.model.ReportField
import com.google.gson.Gson

internal object ObjectMappingCompanionREPORTFIELDClosure : (ContentValues, ReportFieldTable.Companion, ReportField, Cursor?) -> Unit {

    override operator fun invoke(values: ContentValues, table: ReportFieldTable.Companion, model: ReportField, cursor: Cursor?) {
        values.put(table.REPORT_ID, model.reportId)
        // EXTERNAL_REPORT_ID is put only when set, so a null keeps any stored value on update.
        if(model.externalReportId != null){
            values.put(table.EXTERNAL_REPORT_ID, model.externalReportId)
        }
        values.put(table.FIELD_ID, model.externalFieldId)
        values.put(table.SET_ID, model.setId)
        // TEXT, DATE and TIME go through putOrNull because each may be absent.
        values.putOrNull(table.TEXT, model.text)
        values.putOrNull(table.DATE, model.date)
        values.putOrNull(table.TIME, model.time)
        // Options are serialised to a JSON string with a fresh Gson instance, while metadata uses
        // the putJson extension.
        values.put(table.MULTI_ANSWERS, Gson().toJson(model.options))
        values.putJson(table.METADATA, model.metadata)
        values.put(table.CHOSEN_ANSWER, model.chosenAnswer)
    }
}
