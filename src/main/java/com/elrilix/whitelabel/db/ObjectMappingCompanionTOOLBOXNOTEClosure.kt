package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.ToolboxNote

/**
 * Copies the content of a [ToolboxNote] model into a [ContentValues].
 *
 * @property contentValues The instance of ContentValues to copy data into.
 * @property columns The columns to copy the data into.
 * @property data The data to copy into [contentValues].
 * @property previousContentValues Not used by this writer.
 */
internal object ObjectMappingCompanionTOOLBOXNOTEClosure :
    (ContentValues, ToolboxNoteTable.Companion, ToolboxNote, Cursor?) -> Unit {
    override fun invoke(
        contentValues: ContentValues,
        columns: ToolboxNoteTable.Companion,
        data: ToolboxNote,
        previousContentValues: Cursor?
    ) {
        with(contentValues) {
            // Nullable fields are put only when set. A null leaves the key out of the values, so
            // an update with them leaves that column unchanged instead of clearing it.
            data.externalContact?.let {
                putJson(columns.EXTERNAL_CONTACT, it)
            }
            put(columns.IS_VISIBLE, data.isVisible)
            data.author?.let {
                putJson(columns.USER, it)
            }
            data.answerId?.let {
                put(columns.ANSWER_ID, it)
            }
            data.externalAnswerId?.let {
                put(columns.EXTERNAL_ANSWER_ID, it)
            }
            put(columns.TEXT, data.text)
            data.createdAt?.let {
                put(columns.CREATED_AT, it)
            }
            data.updatedAt?.let {
                put(columns.UPDATED_AT, it)
            }
            // Metadata is always written, even when empty. The reader turns a null column back
            // into an empty map.
            putJson(columns.METADATA, data.metadata)
        }
    }
}
