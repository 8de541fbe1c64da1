/*
 * Rebuilds a FileAttachment from the current Cursor row, reversing the column layout that
 * ObjectMappingCompanionFILEATTACHMENTClosure writes. The caller's local row id becomes _id, and
 * id and dirtyAt come from shared cursor helpers. Most columns use the nullable accessors, so a
 * NULL column gives a null field. ownerId and ownerType use the non-null readers, so those columns
 * are expected to hold values. Each JSON column is parsed with its own new Gson instance.
 */
package com.elrilix.whitelabel.db

import android.database.Cursor
import com.elrilix.whitelabel.extensions.booleanOrNull
import com.elrilix.whitelabel.extensions.doubleOrNull
import com.elrilix.whitelabel.extensions.isNull
import com.elrilix.whitelabel.extensions.jsonOrNull
import com.elrilix.whitelabel.extensions.long_
import com.elrilix.whitelabel.extensions.longOrNull
import com.elrilix.whitelabel.extensions.string
import com.elrilix.whitelabel.extensions.stringOrNull
import com.elrilix.whitelabel.model.Author
import com.elrilix.whitelabel.model.ExternalContact
import com.elrilix.whitelabel.model.FileAttachment
import com.elrilix.whitelabel.model.FileAttachmentOwnerType
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Translates a [Cursor] row into a [FileAttachment] value, using [FileAttachmentTable].
 */
internal object ObjectMappingCompanionFILEATTACHMENTClosure2 : (FileAttachmentTable.Companion, Cursor, Long?) -> FileAttachment {

    override fun invoke(table: FileAttachmentTable.Companion, cursor: Cursor, id: Long?): FileAttachment {
        return FileAttachment(
                _id = id,
                id = cursor.externalId(),
                dirtyAt = cursor.dirty(),
                name = cursor.stringOrNull(table.NAME),
                extension = cursor.stringOrNull(table.EXTENSION),
                size = cursor.longOrNull(table.SIZE),
                mimeType = cursor.stringOrNull(table.MIME_TYPE),
                path = cursor.stringOrNull(table.PATH),
                url = cursor.stringOrNull(table.URL),
                uploadedAt = cursor.longOrNull(table.UPLOADED_AT)?.let { ISO8601Date(it) },
                user = if (cursor.isNull(table.USER)) null else Gson().fromJson(cursor.string(table.USER), Author::class.java),
                ownerId = cursor.long_(table.OWNER_ID),
                ownerType = FileAttachmentOwnerType.fromDbValue(cursor.string(table.OWNER_TYPE)),
                lng = cursor.doubleOrNull(table.LNG),
                lat = cursor.doubleOrNull(table.LAT),
                locationRadius = cursor.doubleOrNull(table.LOCATION_ACCURACY),
                locationAge = cursor.doubleOrNull(table.LOCATION_AGE),
                isDeleted = cursor.booleanOrNull(table.IS_DELETED),
                externalContact = if (cursor.isNull(table.EXTERNAL_CONTACT)) null else Gson().fromJson(cursor.string(table.EXTERNAL_CONTACT), ExternalContact::class.java),
                metadata = cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, object : TypeToken<Map<String, MetaInfo>>() {}.type) ?: LinkedHashMap()
        )
    }
}
