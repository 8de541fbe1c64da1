/*
 * Turns the cursor's current row into a Note, reading each field through the column names held on
 * NoteTable's companion. The cursor is never moved here, so the caller must position it first and
 * supply the id.
 */
package com.elrilix.whitelabel.db

import com.google.gson.reflect.TypeToken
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
import com.elrilix.whitelabel.model.Note
import com.google.gson.Gson

/**
 * As a function-typed singleton, it can be passed wherever a (companion, cursor, id) to Note
 * mapper is expected.
 */
internal object ObjectMappingCompanionNOTEClosure2 :
    (NoteTable.Companion, Cursor, Long?) -> Note {
    /**
     * Null columns map to null fields. EXTERNAL_CONTACT and USER hold JSON text, decoded by a new
     * Gson per call. Long timestamps are wrapped in ISO8601Date, so a null CREATED_AT gives a null
     * createdAt. METADATA is decoded twice; when that yields null, metadata becomes an empty
     * mutable map rather than null.
     */
    override fun invoke(
        table: NoteTable.Companion,
        cursor: Cursor,
        id: Long?
    ) = Note(
        id,
        cursor.externalId(),
        cursor.dirty(),
        isVisible = cursor.booleanOrNull(table.IS_VISIBLE),
        externalContact = if (cursor.isNull(table.EXTERNAL_CONTACT)) null else
            Gson().fromJson<ExternalContact>(
                cursor.string(table.EXTERNAL_CONTACT),
                ExternalContact::class.java
            ),
        author = if (cursor.isNull(table.USER)) null else
            Gson().fromJson<Author>(cursor.string(table.USER), Author::class.java),
        answerId = cursor.longOrNull(table.ANSWER_ID),
        externalAnswerId = cursor.longOrNull(table.EXTERNAL_ANSWER_ID),
        isDeleted = cursor.deleted(),
        updatedAt = cursor.longOrNull(table.UPDATED_AT)?.let { ISO8601Date(it) },
        createdAt = cursor.longOrNull(table.CREATED_AT)?.let { ISO8601Date(it) },
        text = cursor.string(table.TEXT),
        metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type) != null)
            cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type)!!
        else mutableMapOf()
    )
}
