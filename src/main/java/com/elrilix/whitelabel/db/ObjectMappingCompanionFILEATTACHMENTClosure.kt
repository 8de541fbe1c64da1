/*
 * Copies the stored FileAttachment fields into ContentValues under FileAttachmentTable's column
 * names, and the cursor parameter is left unused. Scalar fields go through the put extension
 * unchanged. The user, externalContact and metadata fields are serialized to JSON text with
 * putJson, and ObjectMappingCompanionFILEATTACHMENTClosure2 parses them back with Gson. The row
 * id, external id and dirty state are not written by this mapping.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.FileAttachment

/**
 * Translates a [FileAttachment] value into [ContentValues], using [FileAttachmentTable].
 */
internal object ObjectMappingCompanionFILEATTACHMENTClosure : (ContentValues, FileAttachmentTable.Companion, FileAttachment, Cursor?) -> Unit {

    override fun invoke(
        contentValues: ContentValues,
        table: FileAttachmentTable.Companion,
        model: FileAttachment,
        cursor: Cursor?
    ) {
        contentValues.put(table.NAME, model.name)
        contentValues.put(table.EXTENSION, model.extension)
        contentValues.put(table.SIZE, model.size)
        contentValues.put(table.MIME_TYPE, model.mimeType)
        contentValues.put(table.PATH, model.path)
        contentValues.put(table.URL, model.url)
        contentValues.put(table.UPLOADED_AT, model.uploadedAt)
        contentValues.putJson(table.USER, model.user)
        contentValues.put(table.OWNER_ID, model.ownerId)
        // The owner type is stored as its dbValue string, which the reader turns back into the
        // enum with FileAttachmentOwnerType.fromDbValue. Because the access is not null-safe,
        // ownerType is non-null here.
        contentValues.put(table.OWNER_TYPE, model.ownerType.dbValue)
        contentValues.put(table.LNG, model.lng)
        contentValues.put(table.LAT, model.lat)
        // The model's locationRadius lives in the LOCATION_ACCURACY column. The reader maps the
        // same pair, so renaming only one side breaks the round trip.
        contentValues.put(table.LOCATION_ACCURACY, model.locationRadius)
        contentValues.put(table.LOCATION_AGE, model.locationAge)
        contentValues.put(table.IS_DELETED, model.isDeleted)
        contentValues.putJson(table.EXTERNAL_CONTACT, model.externalContact)
        contentValues.putJson(table.METADATA, model.metadata)
    }
}
