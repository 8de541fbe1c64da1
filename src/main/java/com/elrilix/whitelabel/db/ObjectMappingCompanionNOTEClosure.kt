/*
 * Writes a Note into ContentValues for the note table. Nullable fields are put only when present,
 * so an update leaves their stored columns as they were.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Note

internal object ObjectMappingCompanionNOTEClosure :
    (ContentValues, NoteTable.Companion, Note, Cursor?) -> Unit {
    override fun invoke(
        values: ContentValues,
        table: NoteTable.Companion,
        model: Note,
        cursor: Cursor?
    ) {
        // The external contact and the author are stored as JSON text;
        // ObjectMappingCompanionNOTEClosure2 parses each back with Gson.
        model.externalContact?.let { values.putJson(table.EXTERNAL_CONTACT, it) }
        values.put(table.IS_VISIBLE, model.isVisible)
        model.author?.let { values.putJson(table.USER, it) }
        model.answerId?.let { values.put(table.ANSWER_ID, it) }
        model.externalAnswerId?.let { values.put(table.EXTERNAL_ANSWER_ID, it) }
        values.put(table.TEXT, model.text)
        model.createdAt?.let { values.put(table.CREATED_AT, it) }
        model.updatedAt?.let { values.put(table.UPDATED_AT, it) }

        // Metadata is written on every call, whether or not the optional fields above were
        // skipped.
        values.putJson(table.METADATA, model.metadata)
    }
}
