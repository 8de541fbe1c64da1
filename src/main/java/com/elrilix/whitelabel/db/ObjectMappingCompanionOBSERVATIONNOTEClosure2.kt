/*
 * Rebuilds an ObservationNote from the current cursor row, the reverse of
 * ObjectMappingCompanionOBSERVATIONNOTEClosure. Unlike the Observation reader, it keeps most
 * absent columns as null rather than choosing defaults. The JSON columns are parsed with Gson.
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
import com.elrilix.whitelabel.model.ObservationNote
import com.google.gson.Gson

internal object ObjectMappingCompanionOBSERVATIONNOTEClosure2 : (ObservationNoteTable.Companion, Cursor, Long?) -> ObservationNote {
    override fun invoke(table: ObservationNoteTable.Companion, cursor: Cursor, id: Long?): ObservationNote {
        val externalId = cursor.externalId()
        val dirty = cursor.dirty()
        // This is read with booleanOrNull, so a NULL visibility stays null rather than becoming
        // false.
        val isVisible = cursor.booleanOrNull(table.IS_VISIBLE)

        // A NULL column gives null, and any other value is parsed as ExternalContact JSON with a
        // new Gson instance.
        val externalContact: ExternalContact? =
            if (cursor.isNull(table.EXTERNAL_CONTACT)) null
            else Gson().fromJson(cursor.string(table.EXTERNAL_CONTACT), ExternalContact::class.java)

        val author: Author? =
            if (cursor.isNull(table.USER)) null
            else Gson().fromJson(cursor.string(table.USER), Author::class.java)

        // Both answer ids are nullable, matching the writer, which skips them when absent.
        val answerId = cursor.longOrNull(table.ANSWER_ID)
        val externalAnswerId = cursor.longOrNull(table.EXTERNAL_ANSWER_ID)
        // The deleted flag comes from the shared cursor helper, not from a column of this table.
        val deleted = cursor.deleted()
        // A stored long such as 1700000000000 becomes ISO8601Date(1700000000000), and a NULL stays
        // null.
        val updatedAt = cursor.longOrNull(table.UPDATED_AT)?.let { ISO8601Date(it) }
        val createdAt = cursor.longOrNull(table.CREATED_AT)?.let { ISO8601Date(it) }
        val text = cursor.string(table.TEXT)
        // The metadata is parsed twice with two equal tokens. A null result falls back to an empty
        // mutable map.
        val metadata =
            if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, ObservationNoteMetadataToken().type) != null) {
                cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, ObservationNoteMetadataTokenCopy().type)!!
            } else mutableMapOf<String, MetaInfo>()

        return ObservationNote(id, externalId, dirty, isVisible, externalContact, author, answerId, externalAnswerId, deleted, updatedAt, createdAt, text, metadata)
    }
}
