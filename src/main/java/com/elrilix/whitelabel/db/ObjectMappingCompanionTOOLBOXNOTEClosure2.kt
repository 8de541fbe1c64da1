/*
 * Maps the current row of a Cursor onto a ToolboxNote, reading each column named by the
 * ToolboxNoteTable companion passed in. The object is itself a function value, so callers invoke
 * it with the column set, a cursor already positioned on a row, and the local id to store. JSON
 * columns for the contact and author are decoded with a fresh Gson, long timestamp columns are
 * wrapped as ISO8601Date, and SQL NULL columns become null fields.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.booleanOrNull
import com.elrilix.whitelabel.extensions.isNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.ExternalContact
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.MetaInfo
import com.elrilix.whitelabel.model.ToolboxNote
import com.google.gson.Gson

/**
 * Converts a [Cursor] into an instance of [ToolboxNote].
 *
 * @property columns The columns to read.
 * @property cursor The data from the database.
 * @property id The value to use for [ToolboxNote.localId].
 */
internal object ObjectMappingCompanionTOOLBOXNOTEClosure2 :
    (ToolboxNoteTable.Companion, Cursor, Long?) -> ToolboxNote {
    /**
     * Reads only the cursor's current row. The id argument goes into _id unchanged, while the
     * external id, dirty and deleted values come from shared Cursor extensions.
     */
    override fun invoke(columns: ToolboxNoteTable.Companion, cursor: Cursor, id: Long?): ToolboxNote {
        return ToolboxNote(
            _id = id,
            id = cursor.externalId(),
            dirtyAt = cursor.dirty(),
            isVisible = cursor.booleanOrNull(columns.IS_VISIBLE),
            externalContact = if (cursor.isNull(columns.EXTERNAL_CONTACT)) null else Gson().fromJson(
                cursor.string(columns.EXTERNAL_CONTACT),
                ExternalContact::class.java
            ),
            author = if (cursor.isNull(columns.USER)) null else Gson().fromJson(
                cursor.string(columns.USER),
                Author::class.java
            ),
            answerId = cursor.longOrNull(columns.ANSWER_ID),
            externalAnswerId = cursor.longOrNull(columns.EXTERNAL_ANSWER_ID),
            isDeleted = cursor.deleted(),
            updatedAt = cursor.longOrNull(columns.UPDATED_AT)?.let { ISO8601Date(it) },
            createdAt = cursor.longOrNull(columns.CREATED_AT)?.let { ISO8601Date(it) },
            text = cursor.string(columns.TEXT),
            metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(
                    columns.METADATA,
                    ToolboxNoteMetaInfoTypeTokenFirst().type
                ) != null
            ) {
                // Metadata is decoded twice. The first type token only tests for a non-null
                // result, and the second produces the stored map. If the second decode yields
                // null, a NullPointerException is thrown. When the first decode is null, an empty
                // mutable map is used instead.
                cursor.jsonOrNull(
                    columns.METADATA,
                    ToolboxNoteMetaInfoTypeTokenSecond().type
                ) ?: throw NullPointerException()
            } else mutableMapOf()
        )
    }
}
