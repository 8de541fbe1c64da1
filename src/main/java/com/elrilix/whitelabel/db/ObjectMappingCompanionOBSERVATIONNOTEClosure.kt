/*
 * Flattens an ObservationNote into ContentValues for an ObservationNoteTable row. Most nullable
 * fields are written only when present, so on an update a missing value leaves the column as it
 * is.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.ObservationNote

internal object ObjectMappingCompanionOBSERVATIONNOTEClosure : (ContentValues, ObservationNoteTable.Companion, ObservationNote, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: ObservationNoteTable.Companion, model: ObservationNote, cursor: Cursor?) {
        // The contact and the author are stored as JSON, which the reader parses back with Gson.
        if (model.externalContact != null) {
            values.putJson(table.EXTERNAL_CONTACT, model.externalContact)
        }
        values.put(table.IS_VISIBLE, model.isVisible)
        if (model.author != null) {
            values.putJson(table.USER, model.author)
        }
        if (model.answerId != null) {
            values.put(table.ANSWER_ID, model.answerId)
        }
        // The model's externalObservationId goes into EXTERNAL_ANSWER_ID, and the reader returns
        // it as externalAnswerId.
        if (model.externalObservationId != null) {
            values.put(table.EXTERNAL_ANSWER_ID, model.externalObservationId)
        }
        values.put(table.TEXT, model.text)

        // Timestamps are put only when set, and the reader turns a missing value back into null.
        model.createdAt?.let { values.put(table.CREATED_AT, it) }
        model.updatedAt?.let { values.put(table.UPDATED_AT, it) }

        values.putJson(table.METADATA, model.metadata)
    }
}
