/*
 * Writes an Image's fields into ContentValues for its table, one model property per column; the
 * nested user and external contact objects and the metadata map are stored as JSON text.
 */
package com.elrilix.whitelabel.db

import android.content.ContentValues
import android.database.Cursor
import com.elrilix.whitelabel.extensions.put
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.Image

internal object ObjectMappingCompanionIMAGEClosure : (ContentValues, ImageTable.Companion, Image, Cursor?) -> Unit {
    override fun invoke(values: ContentValues, table: ImageTable.Companion, model: Image, cursor: Cursor?) {
        values.put(table.OWNER_ID, model.ownerId)
        values.putJson(table.USER, model.user)
        values.putJson(table.EXTERNAL_CONTACT, model.externalContact)
        values.put(table.IS_VISIBLE, model.isVisible)
        values.put(table.URL, model.url)
        values.put(table.FILENAME, model.filename)
        // The owner type is stored as its dbValue, the form that the reader turns back into an
        // enum with fromDbValue.
        values.put(table.OWNER_TYPE, model.ownerType.dbValue)
        values.put(table.LAT, model.lat)
        values.put(table.LNG, model.lng)
        values.put(table.LOCATION_ACCURACY, model.locationRadius)
        values.put(table.LOCATION_AGE, model.locationAge)
        values.put(table.IS_DELETED, model.isDeleted)
        // With no upload time the UPLOAD_AT key is simply absent from the values, so an update
        // leaves the stored column as it was instead of clearing it.
        model.uploadedAt?.let { values.put(table.UPLOAD_AT, it) }
        values.putJson(table.METADATA, model.metadata)
    }
}
