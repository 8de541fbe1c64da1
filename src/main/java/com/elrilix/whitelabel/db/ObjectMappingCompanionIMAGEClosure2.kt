/*
 * Rebuilds an Image from the current cursor row, the reverse of the writer that fills
 * ContentValues for the same table. Optional columns go through the nullable cursor getters, the
 * owner id and owner type are read as required values, and the nested user and contact JSON is
 * parsed with a fresh Gson instance only when its column is not NULL.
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
import com.elrilix.whitelabel.model.ISO8601Date
import com.elrilix.whitelabel.model.Image
import com.elrilix.whitelabel.model.ImageOwnerType
import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.Gson

internal object ObjectMappingCompanionIMAGEClosure2 : (ImageTable.Companion, Cursor, Long?) -> Image {
    /**
     * uploadedAt is stored as a long and wrapped in ISO8601Date only when present. The metadata
     * column is decoded twice, once with each token, and the first result only decides whether the
     * second is used. When that check gives null the field becomes a new mutable map, so an Image
     * built here never holds null metadata.
     */
    override fun invoke(table: ImageTable.Companion, cursor: Cursor, id: Long?): Image = Image(
        _id = id,
        id = cursor.externalId(),
        dirtyAt = cursor.dirty(),
        isVisible = cursor.booleanOrNull(table.IS_VISIBLE),
        user = if (cursor.isNull(table.USER)) null else Gson().fromJson(
            cursor.string(table.USER), Author::class.java
        ),
        externalContact = if (cursor.isNull(table.EXTERNAL_CONTACT)) null else Gson().fromJson(
            cursor.string(table.EXTERNAL_CONTACT), ExternalContact::class.java
        ),
        ownerId = cursor.long_(table.OWNER_ID),
        ownerType = ImageOwnerType.fromDbValue(cursor.string(table.OWNER_TYPE)),
        url = cursor.stringOrNull(table.URL),
        lat = cursor.doubleOrNull(table.LAT),
        lng = cursor.doubleOrNull(table.LNG),
        locationRadius = cursor.doubleOrNull(table.LOCATION_ACCURACY),
        locationAge = cursor.doubleOrNull(table.LOCATION_AGE),
        uploadedAt = cursor.longOrNull(table.UPLOAD_AT)?.let(::ISO8601Date),
        isDeleted = cursor.booleanOrNull(table.IS_DELETED),
        filename = cursor.stringOrNull(table.FILENAME),
        // Falls back to an empty map when no metadata is stored
        metadata = if (cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, ImageMetadataTypeToken1().type!!) != null)
            cursor.jsonOrNull<Map<String, MetaInfo>>(table.METADATA, ImageMetadataTypeToken2().type!!)!!
        else mutableMapOf()
    )
}
